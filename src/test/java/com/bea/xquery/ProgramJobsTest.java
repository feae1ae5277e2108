package com.bea.xquery;

import com.bea.xquery.tests.TillBenchmark;
import com.bea.xquery.xdbc.Connection;
import com.bea.xquery.xdbc.DriverManager;
import java.io.File;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import junit.framework.TestCase;

/**
 * The command-line programs run with the README's arguments; each test fails when its job
 * breaks.
 */
public class ProgramJobsTest extends TestCase
{
  private File m_tmp;

  static final String T = "com.bea.xquery.tests.";
  static final String BIB = "tests/test0/data/bib.xml";
  static final String COUNT = "<n>{count(document(\"" + BIB + "\")//book[@year > 1993])}</n>";

  public ProgramJobsTest(String name)
  {
    super(name);
  }

  public void setUp() throws Exception
  {
    m_tmp = Jobs.folder(null);
  }

  public void tearDown() throws Exception
  {
    Jobs.delete(m_tmp);
  }

  private String query(String text) throws Exception
  {
    return Jobs.write(Jobs.folder(m_tmp), "q.xq", text).getPath();
  }

  /** A query file run and printed. */
  public void testXdbcTest() throws Exception
  {
    String q = query(COUNT);
    assertEquals("<n>2</n>", Jobs.main(T + "xdbcTest", new String[] {"-q", q}));
    Jobs.contains(Jobs.main(T + "DanaTest", new String[] {q}), "DONE!\n<n>2</n>\nExecution is DONE!");
  }

  /** A document bound as $doc. */
  public void testXdbcTest2() throws Exception
  {
    String q = query("$doc//book/title"), titles = "<title>TCP/IP Illustrated</title>"
      + "<title>Advanced Programming in the Unix environment</title><title>Data on the Web</title>";
    assertEquals(titles, Jobs.main(T + "xdbcTest3", new String[] {q, BIB}));
    Jobs.contains(Jobs.main(T + "xdbcTest2", new String[] {q, BIB}), titles + "done.....");
  }

  /** The free variables, then $x bound to 3 and 5. */
  public void testDanaComplexTest() throws Exception
  {
    assertEquals("Free variables:   $x\n\nCompilation is DONE!\n31\nExecution is DONE!\n"
                 + "\nCompilation is DONE!\n51\nExecution is DONE!\n",
                 Jobs.main(T + "DanaComplexTest", new String[] {query("$x * 10 + 1")}));
  }

  /** A statement and its clone compared token by token. */
  public void testCloneDanaTest() throws Exception
  {
    Jobs.contains(Jobs.main(T + "CloneDanaTest", new String[] {query(COUNT)}), "DONE!\n<n>2</n>\nExecution is DONE!");
  }

  /** Timed runs, with a prologue of functions for FabioTest. */
  public void testTimedRuns() throws Exception
  {
    String p = query("define function f($a) { $a * 2 }");
    Jobs.contains(Jobs.main(T + "FabioTest", new String[] {p, query("f(21)"), "2"}), "\n4242\nExecution is DONE!");
    Jobs.contains(Jobs.main(T + "GeetikaTest", new String[] {"tests/bench/queries/titles.xq", "3"}),
                  "Average Transformation time = ");
    Jobs.contains(Jobs.main("com.bea.xquery.benchmarks.single.GeetikaTest",
                            new String[] {"tests/bench/queries/titles.xq", "3"}),
                  "Average Transformation time (w/o 1st) = ");
  }

  /** The plans as XML, as text into a file, as dot (zorro.dot), and the query printed. */
  public void testPlans() throws Exception
  {
    String q = query(COUNT), out = new File(m_tmp, "plan").getPath();
    Jobs.contains(Jobs.main(T + "PlanTest", new String[] {"-x", q}),
                  new String[] {"<plan>", "<attribute name=\"class\" value=\"Sequences$Count\"/>"});
    Jobs.main(T + "PlanTest", new String[] {"-e", q, out});
    Jobs.contains(Jobs.read(m_tmp, "plan"), new String[] {"kind = ElementExpression",
                  "type = element book { [anyType@http://www.w3.org/2001/XMLSchema] }*"});
    File dot = new File("zorro.dot");
    try {
      Jobs.main(T + "DotTest", new String[] {q});
      Jobs.contains(Jobs.read(new File("."), "zorro.dot"), new String[] {"digraph",
                    "\"i2\" [label=\"i2\\nclass = Sequences$Count\\nname = count\"];"});
    } finally {
      dot.delete();
    }
    Jobs.contains(Jobs.main(T + "PrintXQueryTest", new String[] {q}),
                  "\n<n>{count(document(\"" + BIB + "\")/descendant-or-self::node()/book[(@year > 1993)])}</n>");
  }

  /**
   * A printed query compiles and gives the result of the query: a filtered path, a function in a
   * namespace, an external function, & in a string and an attribute, doubles.
   */
  public void testPrintedQuery() throws Exception
  {
    String q = query("declare namespace m=\"urn:m\"\n"
                     + "define external function m:head(xs:string $s) implemented by \"com.bea.xquery.runtime.external.Extract\"\n"
                     + "define function m:twice($x) { $x * 2 }\n"
                     + "let $d := document(\"" + BIB + "\") return (($d//title)[2], ($d//title)[last()], m:twice(3), "
                     + "m:head(\"a,b\"), \"x&amp;y\", <e a=\"&amp;\"/>, 1e0 div 3, 3e0 div 0)");
    String printed = new File(m_tmp, "printed.xq").getPath(), result = "<title>Advanced Programming in the Unix environment</title>"
      + "<title>Data on the Web</title>6 a x&y<e a=\"&amp;\"/>0.3333333333333333 INF";
    assertEquals(result, Jobs.main(T + "xdbcTest", new String[] {"-q", q}));
    Jobs.main(T + "PrintXQueryTest", new String[] {q, printed});
    assertEquals(result, Jobs.main(T + "xdbcTest", new String[] {"-q", printed}));
  }

  /**
   * TillBenchmark's times are those of each compilation and its runs, not running totals:
   * together they take no more than the benchmark did.
   */
  public void testTillBenchmark() throws Exception
  {
    TillBenchmark b = TillBenchmark.parseCommandLine(new String[] {"-q", "-c", "3", "-e", "1000", "-d",
      "performance/xslt/xquery/data/xml_use_data.xml", "-i", "performance/xslt/xquery/queries/gq2-0-0.xq"});
    Connection c = DriverManager.getConnection();
    b.preparseDocument(c);
    ThreadMXBean t = ManagementFactory.getThreadMXBean();
    long start = t.getCurrentThreadUserTime(), sum = 0;
    b.runBenchmark(c);
    long total = (t.getCurrentThreadUserTime() - start) / 1000000;
    TillBenchmark.SingleCompilationResult[] r = ((TillBenchmark.SingleQueryResult)b.results.get(0)).compilation;
    for (int j = 0; j < r.length; j++) sum += r[j].compilationTime + r[j].firstExecutionTime + r[j].nextExecutionTimes;
    assertTrue(sum + " ms of " + total, sum <= total);
  }

  /** The fixed demos, each with a part of its output that shows its result. */
  public void testDemos() throws Exception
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
      String[] d = demos[i], parts = new String[d.length - 1];
      System.arraycopy(d, 1, parts, 0, parts.length);
      Jobs.contains(Jobs.main(T + d[0], new String[0]), parts);
    }
  }

  /**
   * The three regression runners over a copy of tests/bench/queries without baselines: the
   * first writes them (the same as the shipped ones), the others compare with them.
   */
  public void testRegressionRunners() throws Exception
  {
    File dir = Jobs.folder(m_tmp);
    String[] names = {"authors.xq", "cheap.xq", "titles.xq"};
    for (int i = 0; i < names.length; i++)
      Jobs.write(dir, names[i], Jobs.read(new File("tests/bench/queries"), names[i]));
    String[] runners = {T + "TestQueries", T + "CloneTestQueries", "com.bea.xquery.benchmarks.single.TestQueries"};
    for (int i = 0; i < runners.length; i++)
      Jobs.contains(Jobs.main(runners[i], new String[] {"-q", dir.getPath()}), "ran 3 tests, 0 failures.");
    for (int i = 0; i < names.length; i++)
      assertEquals(Jobs.read(new File("tests/bench/queries/results"), names[i] + ".res"),
                   Jobs.read(dir, "results/" + names[i] + ".res"));
    assertTrue(new File(dir, "results/new/titles.xq.xml").isFile());
  }

  /**
   * Query files and baselines hold their characters and nothing after them: a non-ASCII query
   * runs, and a non-ASCII result matches the baseline that the first run wrote.
   */
  public void testNonAsciiFiles() throws Exception
  {
    assertEquals("<r>\u00e9</r>", Jobs.main(T + "xdbcTest", new String[] {"-q", query("<r>{\"\u00e9\"}</r>")}));
    File dir = Jobs.folder(m_tmp);
    Jobs.write(dir, "u.xq", "<w>caf\u00e9</w>");
    Jobs.main(T + "TestQueries", new String[] {"-q", dir.getPath()});
    Jobs.contains(Jobs.main(T + "TestQueries", new String[] {"-q", dir.getPath()}), "ran 1 tests, 0 failures.");
  }

  /** A result that differs from its baseline fails the runner's test. */
  public void testRegressionMismatch() throws Exception
  {
    File dir = Jobs.folder(m_tmp);
    Jobs.write(dir, "titles.xq", Jobs.read(new File("tests/bench/queries"), "titles.xq"));
    Jobs.write(dir, "results/titles.xq.res", "<title/>");
    Jobs.contains(Jobs.main(T + "TestQueries", new String[] {"-q", dir.getPath()}), new String[] {
                  "ran 1 tests, 1 failures.", "titles.xq(com.bea.xquery.tests.JunitTest): Error running query: "
                  + "junit.framework.AssertionFailedError: query result doesn't match expected"});
  }

  /**
   * The throughput runner, in its own folder for test.properties; a query that does not
   * compile or does not run fails its test.
   */
  public void testMultiRunner() throws Exception
  {
    File dir = m_tmp;
    Jobs.write(dir, "test.properties", "test.duration=50\ntest.workloads=1,2\ntest.sar_interval=30\n");
    Jobs.write(dir, "q/one.xq", "<a>{1 + 1}</a>");
    Jobs.contains(Jobs.java(0, dir, new String[] {"-Dcom.performance.wli.benchmark.name=out",
                            "com.bea.xquery.benchmarks.multi.TestQueries", "-q", "q"}), "ran 1 tests, 0 failures.");
    Jobs.contains(Jobs.read(dir, "out/one.xq.csv"), new String[] {"\n1, one.xq, ", "\n2, one.xq, "});
    assertTrue(new File(dir, "out/cpu").isDirectory());
    Jobs.write(dir, "bad/bad.xq", "<a>{1 + }</a>");
    Jobs.write(dir, "bad/free.xq", "<a>{$y}</a>");
    Jobs.contains(Jobs.java(0, dir, new String[] {"-Dcom.performance.wli.benchmark.name=out2",
                            "com.bea.xquery.benchmarks.multi.TestQueries", "-q", "bad"}), "ran 2 tests, 2 failures.");
  }

  /** The declaration of the built-in context on standard output. */
  public void testMakeContextDecl() throws Exception
  {
    Jobs.contains(Jobs.main("com.bea.xquery.context.MakeContextDecl",
                            new String[] {"src/main/resources/com/bea/xquery/context/builtin.xml"}), new String[] {
                  "declare namespace xf=\"http://www.w3.org/2002/08/xquery-functions\"\n",
                  "\ndefine builtin function xf:count(item* $seq) returns xs:integer\n"
                  + "implemented by \"com.bea.xquery.runtime.sequences.Sequences$Count\"\n"});
  }

  /** An XML file parsed into tokens and written back. */
  public void testSerializer() throws Exception
  {
    assertEquals(Jobs.read(new File("."), BIB).trim(),
                 Jobs.main("com.bea.xquery.xdbc.util.Serializer", new String[] {BIB}).trim());
  }

  /** Schemas of built-in types; types survive serialization. */
  public void testTypes() throws Exception
  {
    String s = "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">", e = "</xs:schema>\n";
    assertEquals(s + "<xs:element type=\"xs:integer\"/>" + e
                 + s + "<xs:element minOccurs=\"0\" maxOccurs=\"unbounded\" type=\"xs:integer\"/>" + e
                 + s + "<xs:choice><xs:element type=\"xs:integer\"/><xs:element type=\"xs:float\"/>"
                 + "<xs:element type=\"xs:decimal\"/></xs:choice>" + e
                 + s + "<xs:element minOccurs=\"0\" type=\"xs:integer\"/>" + e
                 + "<xs:schema targetNamespace=\"http://www.foo.com/ns1\" xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">"
                 + "<xs:element name=\"foo\" type=\"xs:anyType\"/>" + e,
                 Jobs.main("com.bea.xquery.types.toSchemaTest", new String[0]));
    assertEquals("1a: ok\n1b: ok\n2a: ok\n2b: ok\n3a: ok\n3b: ok\n4 : ok\n5 : ok\n",
                 Jobs.main("com.bea.xquery.types.SerializeTest", new String[0]));
  }
}
