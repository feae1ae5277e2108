package com.bea.xquery;

import com.bea.xquery.xdbc.DriverManager;
import com.bea.xquery.xdbc.Statement;
import com.bea.xquery.xdbc.iterators.TokenIterator;
import com.bea.xquery.zfilter.XQRLFilterPlan;
import com.bea.xquery.zfilter.ZFilterCallback;
import com.bea.xquery.zfilter.ZFilterEngine;
import com.bea.xquery.zfilter.ZFilterPlan;
import java.io.File;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.util.Collections;
import java.util.SortedSet;
import java.util.TreeSet;
import junit.framework.TestCase;

/**
 * Filtering many queries over many documents.
 */
public class FilterJobsTest extends TestCase implements ZFilterCallback
{
  private File m_tmp;

  /** What the plan called back with, as "doc query[/binding]: result" or "doc: error". */
  private final SortedSet m_calls = Collections.synchronizedSortedSet(new TreeSet());

  public FilterJobsTest(String name)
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

  private ZFilterPlan plan() throws Exception
  {
    return ZFilterEngine.getInstance().newZFilterPlan(Collections.singleton("$doc"));
  }

  private TokenIterator document(String doc) throws Exception
  {
    Statement s = DriverManager.getConnection().createStatement();
    return s.executeQuery("document(\"tests/zfilter/docs/" + doc + "\")");
  }

  /**
   * The README's example, with one worker. A last document, not recorded, is handed over
   * only once the worker has done the third.
   */
  public void testFilterPlan() throws Exception
  {
    ZFilterPlan plan = onePlan(1);
    plan.addQuery("expensive", "$doc//item[@price > 20]");
    plan.addQuery("cheap", "$doc//item[@price < $max]/text()");
    plan.addValueSet("cheap", "under10", Collections.singletonMap("$max", Integer.valueOf(10)));
    for (int i = 1; i <= 4; i++)
      plan.processDocument(i < 4 ? "d" + i : "end", Collections.singletonMap("$doc", document("outFile" + Math.min(i, 3) + ".xml")), "$doc", this);
    synchronized (m_calls) {
      assertEquals("[d1 ann: true, d1 expensive: <item price=\"40\">lamp</item>, d2 cheap/under10: clip, "
                   + "d3 ann: true, d3 expensive: <item price=\"25\">book</item>]", m_calls.toString());
    }
    plan.shutdown();
  }

  /** A document whose variable the plan does not declare is refused through the callback. */
  public void testUndeclaredVariable() throws Exception
  {
    ZFilterPlan plan = plan();
    plan.processDocument("d", Collections.singletonMap("$other", document("outFile1.xml")), "$other", this);
    plan.shutdown();
    assertEquals("[d: com.bea.xquery.zfilter.ZFilterPlanException: Invalid variables passed in inputMap]", m_calls.toString());
  }

  /**
   * A worker kept busy by the callback of a document "hold": no caller gets it until the test
   * releases that callback. A caller interrupted while it waits for a worker does not spin, and
   * shutdown ends its wait.
   */
  public void testPlanShutdown() throws Exception
  {
    final ZFilterPlan plan = onePlan(1);
    plan.processDocument("hold", Collections.singletonMap("$doc", document("outFile1.xml")), "$doc", this);
    held(1);
    final TokenIterator doc = document("outFile1.xml");
    Thread waiter = new Thread() {
      public void run() { plan.processDocument("late", Collections.singletonMap("$doc", doc), "$doc", FilterJobsTest.this); }
    };
    waiter.setDaemon(true);
    waiter.start();
    Thread.sleep(200);
    waiter.interrupt();
    ThreadMXBean threads = ManagementFactory.getThreadMXBean();
    long cpu = threads.getThreadCpuTime(waiter.getId());
    Thread.sleep(300);
    assertTrue("waiting took CPU", threads.getThreadCpuTime(waiter.getId()) - cpu < 100000000L);
    plan.shutdown();
    waiter.join(5000);
    assertFalse(waiter.isAlive());
    assertTrue(m_calls.toString(), m_calls.contains("late: com.bea.xquery.zfilter.ZFilterPlanException: processDocument() called on a plan that is shut down"));
  }

  /**
   * A document ID sent again while its first run is busy: the first run, when done, gives back
   * its own worker, not the one the second run still uses, which a third run would be handed.
   */
  public void testResubmittedDocument() throws Exception
  {
    ZFilterPlan plan = onePlan(2);
    for (int i = 1; i <= 3; i++) {
      plan.processDocument("hold", Collections.singletonMap("$doc", document("outFile1.xml")), "$doc", this);
      held(i);
      if (i > 1) release();
    }
    release();
    plan.shutdown();
  }

  /** A plan with that many workers and the query "ann". */
  private ZFilterPlan onePlan(int workers) throws Exception
  {
    int threads = XQRLFilterPlan.NUM_THREADS;
    XQRLFilterPlan.NUM_THREADS = workers;
    ZFilterPlan plan = plan();
    XQRLFilterPlan.NUM_THREADS = threads;
    plan.addQuery("ann", "$doc/order/customer = \"Ann\"");
    return plan;
  }

  /** Callbacks of "hold" entered, and released; each waits, in the order it came, for its release. */
  private int m_entered, m_released;

  private synchronized void held(int entered) throws InterruptedException
  {
    while (m_entered < entered) wait();
  }

  private synchronized void release()
  {
    m_released++;
    notifyAll();
  }

  private synchronized void hold()
  {
    int n = ++m_entered;
    notifyAll();
    try {
      while (m_released < n) wait();
    } catch (InterruptedException e) {
    }
  }

  public void queryResults(String doc, String query, TokenIterator results)
  {
    queryResults(doc, query, null, results);
  }

  public void queryResults(String doc, String query, String binding, TokenIterator results)
  {
    if (doc.equals("end")) return;
    if (doc.equals("hold")) hold();
    try {
      m_calls.add(doc + " " + query + (binding == null ? "" : "/" + binding) + ": " + Jobs.serialize(results));
    } catch (Exception e) {
      exceptionOccured(doc, e);
    }
  }

  public void exceptionOccured(String doc, Throwable t)
  {
    m_calls.add(doc + ": " + t);
  }

  public void exceptionOccured(String doc, String query, Throwable t)
  {
    exceptionOccured(doc + " " + query, t);
  }

  public void exceptionOccured(String doc, String query, String binding, Throwable t)
  {
    exceptionOccured(doc + " " + query + "/" + binding, t);
  }

  /**
   * TestDriver over the three documents, sharing, then with one clone over the first; each
   * writes its results in its working directory.
   */
  public void testTestDriver() throws Exception
  {
    String td = "com.bea.xquery.zfilter.tests.TestDriver", q = new File("tests/zfilter/queries.txt").getAbsolutePath();
    String docs = new File("tests/zfilter/docs").getAbsolutePath() + "/";
    String r1 = "\n\nQuery 1\n<item price=\"40\">lamp</item>\n\nQuery 2\ntrue\n\nQuery 3\ntrue\n\nQuery 4\nlamp\n\nQuery 5\npen";
    File dir = Jobs.folder(m_tmp);
    Jobs.java(0, dir, new String[] {td, q, "5", "0", docs, "3", "0", "0", "result", "share"});
    assertEquals(r1, Jobs.read(dir, "binding_1_result"));
    assertEquals("\n\nQuery 5\nclip", Jobs.read(dir, "binding_2_result"));
    assertEquals("\n\nQuery 1\n<item price=\"25\">book</item>\n\nQuery 2\ntrue\n\nQuery 4\nbook", Jobs.read(dir, "binding_3_result"));
    dir = Jobs.folder(m_tmp);
    Jobs.java(0, dir, new String[] {td, q, "5", "0", docs, "1", "0", "1", "result"});
    assertEquals(r1, Jobs.read(dir, "binding_1_result"));
  }

  /**
   * The tests of ZFilterTest in a copy of tests/zfilter, in one child JVM; each with a part
   * of its output. The measured run goes last: measuring stays on.
   */
  public void testZfilterTest() throws Exception
  {
    String z = "com.bea.xquery.zfilter.zfilterimpl.xdbcimpl.ZFilterTest", a = "(for $i in document(\"doc.xml\")";
    String key = "(for $#0 in document(\"doc.xml\")/descendant::item where ($#0/@price > 10) return $#0/text())\n";
    String runs = "Query 1\npenlamp\n\nQuery 2\npenlamp\n\nQuery 3\nlamp", prolog = "Query 1\n<item price=\"12\">pen</item>"
      + "<item price=\"40\">lamp</item>\n\nQuery 2\n2\n\nQuery 3\ntrue";
    String[][] tests = {
      {"prolog", "Query 1: \n2\nQuery 2: \ncom.bea.xquery.exceptions.XQRLUserException: The external variable $x is not bound"},
      {"equal plain/a.xq plain/a2.xq", "equals! -- {$i -> $x}"},
      {"equal plain/a.xq plain/b.xq", "different!"},
      {"expression plain/a.xq", "class com.bea.xquery.compiler.FLWRExpression\n\t" + a
       + "/descendant::item where ($i/@price > 10) return $i/text())\n"},
      {"hashKey plain/a.xq", key},
      {"hashKey plain/a2.xq", key},
      {"run plain/a.xq", "penlamp"},
      {"planTest plain", "Query 2: (for $x in document(\"doc.xml\")/descendant::item where ($x/@price > 10) return $x/text())\n"
       + "  shares #1\n", "Shared #2, used 2 times: document(\"doc.xml\")/descendant::item"},
      {"codeTest plain", "class = CacheIterator"},
      {"execQuery plain", runs},
      {"execIndivQuery plain", runs},
      {"planTestWithProlog withprolog", "Shared #1, used 3 times: $doc/descendant-or-self::node()/item[(@price > 10)]"},
      {"execQueryWithProlog withprolog", prolog},
      {"execIndivQueryWithProlog withprolog", prolog},
      {"execQuery plain measure", "Execution time: ", "Shared #2, used 2 times: document(\"doc.xml\")/descendant::item: 1 hits, 1 misses"},
    };
    StringBuffer args = new StringBuffer(Jobs.class.getName());
    for (int i = 0; i < tests.length; i++)
      args.append(" ").append(z).append(" ").append(tests[i][0]).append(" ;");
    File dir = m_tmp;
    Jobs.copy(dir, new String[] {"tests/zfilter"});
    dir = new File(dir, "tests/zfilter");
    String[] out = Jobs.java(0, dir, args.toString().split(" ")).split("##\n");
    for (int i = 0; i < tests.length; i++)
      for (int j = 1; j < tests[i].length; j++)
        assertTrue(tests[i][0] + ": " + out[i + 1], out[i + 1].indexOf(tests[i][j]) >= 0);
    assertEquals("plain/a.xq:\nplain/a2.xq:\nequals!\nplain/a.xq:\nplain/b.xq:\ndifferent!\n", Jobs.read(dir, "equal.res"));
  }

  /**
   * Queries that differ in the type of a constant, the namespace of a name or the body of a
   * function are not equal; in a shared plan each gives its own result.
   */
  public void testEqualQueries() throws Exception
  {
    String z = "com.bea.xquery.zfilter.zfilterimpl.xdbcimpl.ZFilterTest", c = "count(document(\"doc.xml\")//item) div ";
    String p = "count(document(\"doc.xml\")//p:x)", f = "(count(document(\"doc.xml\")//item))";
    String[] queries = {c + "3", c + "3e0", c + "0e0", "declare namespace p=\"urn:a\" " + p, "declare namespace p=\"urn:b\" " + p, c + "0"};
    Jobs.write(m_tmp, "doc.xml", "<r><item/><p:x xmlns:p=\"urn:a\"/></r>");
    for (int i = 0; i < queries.length; i++) Jobs.write(m_tmp, "q/q" + (i + 1) + ".xq", queries[i]);
    Jobs.write(m_tmp, "f1.xq", "define function f($x) { $x + 1 } f" + f);
    Jobs.write(m_tmp, "f2.xq", "define function f($x) { $x + 2 } f" + f);
    String[] out = Jobs.java(0, m_tmp, (Jobs.class.getName() + " " + z + " equal q/q1.xq q/q2.xq ; " + z + " equal q/q3.xq q/q6.xq ; "
                                       + z + " equal q/q4.xq q/q5.xq ; " + z + " equal f1.xq f2.xq ; " + z + " execQuery q").split(" ")).split("##\n");
    for (int i = 1; i <= 4; i++) assertTrue(out[i], out[i].indexOf("different!") >= 0);
    Jobs.contains(out[5], "Query 1\n0.333333333333333333\n\nQuery 2\n0.3333333333333333\n\nQuery 3\nINF\n\nQuery 4\n1\n\nQuery 5\n0\n\n"
                  + "Query 6\ncom.bea.xquery.exceptions.XQRLUserException: Division by zero");
  }
}
