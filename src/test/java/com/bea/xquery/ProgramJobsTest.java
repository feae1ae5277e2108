package com.bea.xquery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.bea.xquery.Jobs.contains;

import java.io.File;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The command-line programs (J10-J21) run with the README's arguments; each test fails when its
 * job breaks.
 */
public class ProgramJobsTest
{
  @Rule public TemporaryFolder m_tmp = new TemporaryFolder();

  static final String T = "com.bea.xquery.tests.";
  static final String BIB = "tests/test0/data/bib.xml";
  static final String COUNT = "<n>{count(document(\"" + BIB + "\")//book[@year > 1993])}</n>";

  private String query(String text) throws Exception
  {
    return Jobs.write(m_tmp.newFolder(), "q.xq", text).getPath();
  }

  /** J10 (J1): a query file run and printed. */
  @Test public void xdbcTest() throws Exception
  {
    String q = query(COUNT);
    assertEquals("<n>2</n>", Jobs.main(T + "xdbcTest", "-q", q));
    contains(Jobs.main(T + "DanaTest", q), "DONE!\n<n>2</n>\nExecution is DONE!");
  }

  /** J11: a document bound as $doc. */
  @Test public void xdbcTest2() throws Exception
  {
    String q = query("$doc//book/title"), titles = "<title>TCP/IP Illustrated</title>"
      + "<title>Advanced Programming in the Unix environment</title><title>Data on the Web</title>";
    assertEquals(titles, Jobs.main(T + "xdbcTest3", q, BIB));
    contains(Jobs.main(T + "xdbcTest2", q, BIB), titles + "done.....");
  }

  /** J12: the free variables, then $x bound to 3 and 5. */
  @Test public void danaComplexTest() throws Exception
  {
    assertEquals("Free variables:   $x\n\nCompilation is DONE!\n31\nExecution is DONE!\n"
                 + "\nCompilation is DONE!\n51\nExecution is DONE!\n",
                 Jobs.main(T + "DanaComplexTest", query("$x * 10 + 1")));
  }

  /** J13: a statement and its clone compared token by token. */
  @Test public void cloneDanaTest() throws Exception
  {
    contains(Jobs.main(T + "CloneDanaTest", query(COUNT)), "DONE!\n<n>2</n>\nExecution is DONE!");
  }

  /** J14: timed runs, with a prologue of functions for FabioTest. */
  @Test public void timedRuns() throws Exception
  {
    String p = query("define function f($a) { $a * 2 }");
    contains(Jobs.main(T + "FabioTest", p, query("f(21)"), "2"), "\n4242\nExecution is DONE!");
    contains(Jobs.main(T + "GeetikaTest", "tests/bench/queries/titles.xq", "3"),
             "Average Transformation time = ");
    contains(Jobs.main("com.bea.xquery.benchmarks.single.GeetikaTest", "tests/bench/queries/titles.xq", "3"),
             "Average Transformation time (w/o 1st) = ");
  }

  /** J15: the plans as XML, as text into a file, as dot (zorro.dot), and the query printed. */
  @Test public void plans() throws Exception
  {
    String q = query(COUNT), out = new File(m_tmp.getRoot(), "plan").getPath();
    contains(Jobs.main(T + "PlanTest", "-x", q), "<plan>", "<attribute name=\"class\" value=\"Sequences$Count\"/>");
    Jobs.main(T + "PlanTest", "-e", q, out);
    contains(Jobs.read(m_tmp.getRoot(), "plan"), "kind = ElementExpression",
             "type = element book { [anyType@http://www.w3.org/2001/XMLSchema] }*");
    File dot = new File("zorro.dot");
    try {
      Jobs.main(T + "DotTest", q);
      contains(Jobs.read(new File("."), "zorro.dot"), "digraph",
               "\"i2\" [label=\"i2\\nclass = Sequences$Count\\nname = count\"];");
    } finally {
      dot.delete();
    }
    contains(Jobs.main(T + "PrintXQueryTest", q),
             "\n<n>{count(document(\"" + BIB + "\")/descendant-or-self::node()/book[(@year > 1993)])}</n>");
  }

  /** J16 (J2-J5, J7): the fixed demos, each with a part of its output that shows its result. */
  @Test public void demos() throws Exception
  {
    String book = "DONE!\n<book year=\"";
    String[][] demos = {
      {"ChrisTest", "DONE!\ntrue\n", "DONE!\n7\n"},
      {"ChrisBug3", "Type of query is: [integer@http://www.w3.org/2001/XMLSchema]\nAnd read a token: 25\n"},
      {"CloneTest", "Cloning of s1 is DONE!\n<book year=\"1992\">"},
      {"CloneTest1", "Cloning of s1 is DONE!\n<book year=\"2000\">", "s2 is DONE!\n<book year=\"1992\">"},
      {"CloneTest2", "DONE!\n1992\n", "Free variables of s2:   $y\n2000\n"},
      {"CloneTest3", "s1(1992) is DONE!\n<book year=\"2000\">", "s2(2000) is DONE!\n<book year=\"1992\">"},
      {"CurrentNodeTest", book + "1994\">\n    <title>TCP/IP"},
      {"CurrentNodeTestBug", "DONE!\n<result><bib>\n  <book year=\"1994\">"},
      {"DanaComplexTest1", "$x\n  $y\n", book + "1992\">", book + "2000\">"},
      {"TestExternalVariablesNodeIds", "DONE!\ntrue\n"},
      {"TestVassilisBug", "</book><book year=\"1992\">"},
      {"VassilisBug", "<dept>Sales</dept><dept>Research</dept>if (1 eq 2)"},
      {"XPathTests", "query 14 ($a/emps//emp//dept)", "done!"},
      {"PrologueTest", "DONE!\n2\n"},
      {"SerializeSchema", "Schema of query: <xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">"
       + "<xs:element name=\"foo\" type=\"xs:anyType\"/></xs:schema>"},
      {"EricTest", "That's your result: <b/>"},
      {"TrivialTest", "The author of the first book is W. Stevens and it's publisher is Addison-Wesley"},
      {"IsSubtypeOfTest", "success!"},
    };
    for (int i = 0; i < demos.length; i++) {
      String[] d = demos[i];
      contains(Jobs.main(T + d[0]), java.util.Arrays.copyOfRange(d, 1, d.length));
    }
  }

  /**
   * J17: the three regression runners over a copy of tests/bench/queries without baselines: the
   * first writes them (the same as the shipped ones), the others compare with them.
   */
  @Test public void regressionRunners() throws Exception
  {
    File dir = m_tmp.newFolder();
    String[] names = {"authors.xq", "cheap.xq", "titles.xq"};
    for (int i = 0; i < names.length; i++)
      Jobs.write(dir, names[i], Jobs.read(new File("tests/bench/queries"), names[i]));
    String[] runners = {T + "TestQueries", T + "CloneTestQueries", "com.bea.xquery.benchmarks.single.TestQueries"};
    for (int i = 0; i < runners.length; i++)
      contains(Jobs.main(runners[i], "-q", dir.getPath()), "ran 3 tests, 0 failures.");
    for (int i = 0; i < names.length; i++)
      assertEquals(Jobs.read(new File("tests/bench/queries/results"), names[i] + ".res"),
                   Jobs.read(dir, "results/" + names[i] + ".res"));
    assertTrue(new File(dir, "results/new/titles.xq.xml").isFile());
  }

  /**
   * Query files and baselines hold their characters and nothing after them: a non-ASCII query
   * runs, and a non-ASCII result matches the baseline that the first run wrote.
   */
  @Test public void nonAsciiFiles() throws Exception
  {
    assertEquals("<r>\u00e9</r>", Jobs.main(T + "xdbcTest", "-q", query("<r>{\"\u00e9\"}</r>")));
    File dir = m_tmp.newFolder();
    Jobs.write(dir, "u.xq", "<w>caf\u00e9</w>");
    Jobs.main(T + "TestQueries", "-q", dir.getPath());
    contains(Jobs.main(T + "TestQueries", "-q", dir.getPath()), "ran 1 tests, 0 failures.");
  }

  /** A result that differs from its baseline fails the runner's test. */
  @Test public void regressionMismatch() throws Exception
  {
    File dir = m_tmp.newFolder();
    Jobs.write(dir, "titles.xq", Jobs.read(new File("tests/bench/queries"), "titles.xq"));
    Jobs.write(dir, "results/titles.xq.res", "<title/>");
    contains(Jobs.main(T + "TestQueries", "-q", dir.getPath()), "ran 1 tests, 1 failures.",
             "titles.xq(com.bea.xquery.tests.JunitTest): Error running query: "
             + "junit.framework.AssertionFailedError: query result doesn't match expected");
  }

  /** J17: the throughput runner, in its own folder for test.properties. */
  @Test public void multiRunner() throws Exception
  {
    File dir = m_tmp.getRoot();
    Jobs.write(dir, "test.properties", "test.duration=50\ntest.workloads=1,2\ntest.sar_interval=30\n");
    Jobs.write(dir, "q/one.xq", "<a>{1 + 1}</a>");
    contains(Jobs.java(0, dir, "-Dcom.performance.wli.benchmark.name=out",
                       "com.bea.xquery.benchmarks.multi.TestQueries", "-q", "q"), "ran 1 tests, 0 failures.");
    contains(Jobs.read(dir, "out/one.xq.csv"), "\n1, one.xq, ", "\n2, one.xq, ");
    assertTrue(new File(dir, "out/cpu").isDirectory());
  }

  /** J19: the declaration of the built-in context on standard output. */
  @Test public void makeContextDecl() throws Exception
  {
    contains(Jobs.main("com.bea.xquery.context.MakeContextDecl", "src/main/resources/com/bea/xquery/context/builtin.xml"),
             "declare namespace xf=\"http://www.w3.org/2002/08/xquery-functions\"\n",
             "\ndefine builtin function xf:count(item* $seq) returns xs:integer\n"
             + "implemented by \"com.bea.xquery.runtime.sequences.Sequences$Count\"\n");
  }

  /** J20: an XML file parsed into tokens and written back. */
  @Test public void serializer() throws Exception
  {
    assertEquals(Jobs.read(new File("."), BIB).trim(),
                 Jobs.main("com.bea.xquery.xdbc.util.Serializer", BIB).trim());
  }

  /** J21: schemas of built-in types; types survive serialization. */
  @Test public void types() throws Exception
  {
    String s = "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">", e = "</xs:schema>\n";
    assertEquals(s + "<xs:element type=\"xs:integer\"/>" + e
                 + s + "<xs:element minOccurs=\"0\" maxOccurs=\"unbounded\" type=\"xs:integer\"/>" + e
                 + s + "<xs:choice><xs:element type=\"xs:integer\"/><xs:element type=\"xs:float\"/>"
                 + "<xs:element type=\"xs:decimal\"/></xs:choice>" + e
                 + s + "<xs:element minOccurs=\"0\" type=\"xs:integer\"/>" + e
                 + s + "<xs:element name=\"foo\" form=\"qualified\" type=\"xs:anyType\"/>" + e,
                 Jobs.main("com.bea.xquery.types.toSchemaTest"));
    assertEquals("1a: ok\n1b: ok\n2a: ok\n2b: ok\n3a: ok\n3b: ok\n4 : ok\n5 : ok\n",
                 Jobs.main("com.bea.xquery.types.SerializeTest"));
  }
}
