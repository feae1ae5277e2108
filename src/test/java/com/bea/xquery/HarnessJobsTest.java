package com.bea.xquery;

import com.bea.xquery.testharness.XQueryTest;
import com.bea.xquery.xdbc.DriverManager;
import java.io.File;
import junit.framework.TestCase;
import junit.framework.TestFailure;
import junit.framework.TestResult;

/**
 * The test harness: its programs run as the README says, and the rules of an XQuery test.
 */
public class HarnessJobsTest extends TestCase
{
  private File m_tmp;

  static final String H = "com.bea.xquery.testharness.";

  public HarnessJobsTest(String name)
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

  /** The XQuery suite run by TestHarness; every test passes and is written to results.xml. */
  public void testTestHarness() throws Exception
  {
    File dir = m_tmp;
    Jobs.main(H + "TestHarness", new String[] {H + "XQueryTest", dir.getPath()});
    String res = Jobs.read(dir, "results.xml");
    int n = Jobs.count(Jobs.read(new File("tests"), "xquerysuite.xml"), "<th:test ");
    assertEquals(res, n, Jobs.count(res, "<th:status>success</th:status>"));
    assertEquals(res, n, Jobs.count(res, "<th:result "));
  }

  /**
   * The suite rebuilt from the .xq files of a copy: a removed query leaves it, a new negative one
   * with its title comes in, the others stay.
   */
  public void testRegenerateSuite() throws Exception
  {
    File dir = m_tmp;
    Jobs.copy(dir, new String[] {"tests/xquerysuite.xml", "tests/xquery", "tests/test0v", "tests/bench"});
    new File(dir, "tests/xquery/queries/cond-if.xq").delete();
    Jobs.write(dir, "tests/new/queries/neg.xq", "{-- Negative test --}\n{-- Bad --}\n1 div 0");
    Jobs.write(dir, "tests/new/queries/results/neg.xq.res", "Division by zero");
    Jobs.java(0, dir, new String[] {H + "XQueryTest"});
    String suite = Jobs.read(dir, "tests/xquerysuite.xml");
    assertFalse(suite, suite.indexOf("cond-if") >= 0);
    Jobs.contains(suite, new String[] {"<th:test th:id=\"new-neg\" th:negative=\"true\">"
                  + "<th:inputfile>tests/new/queries/neg.xq</th:inputfile>", "<th:title> Bad </th:title>"});
    assertEquals(suite, Jobs.count(Jobs.read(new File("tests"), "xquerysuite.xml"), "<th:test "), Jobs.count(suite, "<th:test "));
  }

  /**
   * RunQueries over a copy of the suite and a configured class: a run that passes (exit 0),
   * then one where a result differs and a query fails (exit 1, its output kept, a diff against the
   * first, the tests that did not succeed first in the summary), and a
   * run ID that exists already (refused).
   */
  public void testRunQueries() throws Exception
  {
    File dir = m_tmp;
    Jobs.copy(dir, new String[] {"tests"});
    Jobs.write(dir, "c.xml", "<config><suite class=\"com.bea.xquery.types.test_primeType\"/></config>");
    String run = "com.bea.xquery.testharness.RunQueries", config = "-Dtestharness.config=c.xml";
    Jobs.contains(Jobs.java(0, dir, new String[] {config, run, "-match", "flwr", "run1"}), "ALL TESTS SUCCEEDED!");
    Jobs.contains(Jobs.read(dir, "testoutput/html/run1/summary.html"), "test_primeType");
    assertTrue(new File(dir, "testoutput/html/run1/result/xquery-flwr-let.html").isFile());
    assertTrue(new File(dir, "testoutput/html/index.html").isFile());
    Jobs.write(dir, "tests/xquery/queries/results/flwr-let.xq.res", "<book/>");
    Jobs.write(dir, "tests/xquery/queries/flwr-where.xq", "1 div 0");
    Jobs.contains(Jobs.java(1, dir, new String[] {config, run, "-match", "flwr", "run2", "run1"}),
                  "ALERT: 2 tests failed");
    Jobs.contains(Jobs.read(dir, "testoutput/html/run2/diffs-run1.html"), "xquery-flwr-let");
    String summary = Jobs.read(dir, "testoutput/html/run2/summary.html");
    assertTrue(summary, summary.indexOf("result/xquery-flwr-where.html") < summary.indexOf("result/test_primeType"));
    Jobs.contains(Jobs.read(dir, "testoutput/results/run2/output/XQueryTest/xquery-flwr-let"), "<book year=\"1994\"");
    Jobs.contains(Jobs.java(1, dir, new String[] {config, run, "run1"}), "Run ID run1 already exists!");
  }

  /** The messages of the failures of an XQuery test made as MemProfiler makes its test. */
  private String failures(String query, String expected, boolean negative) throws Exception
  {
    File dir = Jobs.folder(m_tmp);
    XQueryTest.setConnection(DriverManager.getConnection());
    System.setProperty("com.bea.xquery.TestHarness.output", dir.getPath());
    TestResult r = new TestResult();
    new XQueryTest("t", "T", Jobs.write(dir, "q.xq", query).getPath(),
                   Jobs.write(dir, "q.xq.res", expected).getPath(), negative).run(r);
    StringBuffer s = new StringBuffer();
    for (java.util.Enumeration e = r.failures(); e.hasMoreElements();)
      s.append(((TestFailure) e.nextElement()).exceptionMessage());
    return s.append(r.errorCount()).toString();
  }

  /**
   * MemProfiler's test: a negative test passes only on an error whose message is the expected
   * result.
   */
  public void testXqueryTest() throws Exception
  {
    assertEquals("0", failures("1 div 0", "Division by zero", true));
    assertEquals("Negative test did not raise XQRLUserException or XQRLSystemException0",
                 failures("\"Division by zero\"", "Division by zero", true));
    assertEquals("Query result does not match expected result (lengths different)0",
                 failures("1 div 0", "Division", true));
  }
}
