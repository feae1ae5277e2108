/*
 * Checks query output against stored result files using two TillBenchmark instances set to one
 * compilation and one execution with result capture on. setUp preparses one inflated data document
 * for the XSLT-derived queries and another for the slice queries. Each test method adds one query
 * file, runs the benchmark, removes the file and compares the trimmed captured output with the
 * trimmed .res file. main runs every test in sequence on a single setUp without a test runner.
 */
package com.bea.xquery.tests;

import com.bea.xquery.testharness.HarnessTestCase;
import com.bea.xquery.util.FileUtils;
import com.bea.xquery.xdbc.Connection;
import com.bea.xquery.xdbc.DriverManager;

public class test_Benchmarks extends HarnessTestCase {
  private Connection m_connection;
  private TillBenchmark m_xsltBench;
  private TillBenchmark m_sliceBench;

  public test_Benchmarks(String name) {
    super(name);
  }

  /**
   * Both benchmarks share one connection, and preparsing here parses each document once per setUp
   * rather than once per query.
   */
  public void setUp() throws Exception {
    m_connection = DriverManager.getConnection();
    m_xsltBench = new TillBenchmark();
    m_xsltBench.quiet = true;
    m_xsltBench.repeatCompilation = 1;
    m_xsltBench.repeatExecution = 1;
    // Needed so results hold serialized output to compare; without it the captured result would be
    // null.
    m_xsltBench.createResult = true;
    m_xsltBench.inflatePreparsed = true;
    m_xsltBench.preparseDocument(m_connection, "performance/xslt/xquery/data/xml_use_data.xml");

    m_sliceBench = new TillBenchmark();
    m_sliceBench.quiet = true;
    m_sliceBench.repeatCompilation = 1;
    m_sliceBench.repeatExecution = 1;
    m_sliceBench.createResult = true;
    m_sliceBench.inflatePreparsed = true;
    m_sliceBench.preparseDocument(m_connection, "performance/slice/data/emps_jdoe.xml");
  }

  /**
   * Drops the references so the preparsed buffers can be collected between tests.
   */
  public void tearDown() throws Exception {
    m_sliceBench = null;
    m_xsltBench = null;
    m_connection = null;
  }

  /**
   * Each test maps to one query file by name, e.g. testXslt233a runs gq2-3-3alt.xq.
   */
  public void testXslt200() throws Exception { testXslt("gq2-0-0.xq");  }
  public void testXslt211() throws Exception { testXslt("gq2-1-1.xq");  }
  public void testXslt212() throws Exception { testXslt("gq2-1-2.xq");  }
  public void testXslt213() throws Exception { testXslt("gq2-1-3.xq");  }
  public void testXslt214() throws Exception { testXslt("gq2-1-4.xq");  }
  public void testXslt221() throws Exception { testXslt("gq2-2-1.xq");  }
  public void testXslt222() throws Exception { testXslt("gq2-2-2.xq");  }
  public void testXslt223() throws Exception { testXslt("gq2-2-3.xq");  }
  public void testXslt224() throws Exception { testXslt("gq2-2-4.xq");  }
  public void testXslt231() throws Exception { testXslt("gq2-3-1.xq");  }
  public void testXslt232() throws Exception { testXslt("gq2-3-2.xq");  }
  public void testXslt233() throws Exception { testXslt("gq2-3-3.xq");  }
  public void testXslt233a() throws Exception { testXslt("gq2-3-3alt.xq");}
  public void testXslt234() throws Exception { testXslt("gq2-3-4.xq");  }
  public void testXslt235() throws Exception { testXslt("gq2-3-5.xq");  }
  public void testXslt236() throws Exception { testXslt("gq2-3-6.xq");  }
  public void testXslt236a() throws Exception { testXslt("gq2-3-6alt.xq");}
  public void testXslt237() throws Exception { testXslt("gq2-3-7.xq");  }
  public void testXslt24() throws Exception { testXslt("gq2-4.xq");  }
  public void testXslt25() throws Exception { testXslt("gq2-5.xq");  }
  public void testXslt25a() throws Exception { testXslt("gq2-5alt.xq");  }
  public void testXslt261() throws Exception { testXslt("gq2-6-1.xq");  }
  public void testXslt262() throws Exception { testXslt("gq2-6-2.xq");  }
  public void testXslt262a() throws Exception { testXslt("gq2-6-2alt.xq");  }
  public void testXslt263() throws Exception { testXslt("gq2-6-3.xq");  }
  public void testXslt264() throws Exception { testXslt("gq2-6-4.xq");  }
  public void testXslt265() throws Exception { testXslt("gq2-6-5.xq");  }
  public void testXslt265a() throws Exception { testXslt("gq2-6-5alt.xq");  }
  public void testXslt266() throws Exception { testXslt("gq2-6-6.xq");  }
  public void testXslt267() throws Exception { testXslt("gq2-6-7.xq");  }
  public void testXslt267a() throws Exception { testXslt("gq2-6-7alt.xq");  }
  public void testXslt32() throws Exception { testXslt("gq3-2.xq");  }
  public void testXslt32a() throws Exception { testXslt("gq3-2alt.xq");  }

  /**
   * The expected file is the query file name plus .res under a results subdirectory, e.g.
   * gq2-0-0.xq is checked against results/gq2-0-0.xq.res.
   */
  private void testXslt(String query) throws Exception {
    String queryFilename =
      "performance/xslt/xquery/queries/" + query;
    String resultFilename =
      "performance/xslt/xquery/queries/results/" + query + ".res";
    // Adding and then removing keeps queries holding just this file, so results.get(0) below is
    // its result; if runBenchmark throws, the removal is skipped and the file stays listed for
    // later calls on the same instance.
    m_xsltBench.queries.add(queryFilename);
    m_xsltBench.runBenchmark(m_connection);
    m_xsltBench.queries.remove(queryFilename);
    // Both sides are trimmed, so leading or trailing whitespace differences do not fail the
    // comparison.
    String expected = FileUtils.slurpFile(resultFilename).trim();
    // toString returns the captured serialized output.
    String result   = m_xsltBench.results.get(0).toString().trim();
    assertEquals(expected,result);
  }
  
  public void testSlice01() throws Exception { testSlice("Q01.xq"); }
  public void testSlice02() throws Exception { testSlice("Q02.xq"); }
  public void testSlice03() throws Exception { testSlice("Q03.xq"); }
  public void testSlice04() throws Exception { testSlice("Q04.xq"); }
  public void testSlice05() throws Exception { testSlice("Q05.xq"); }
  public void testSlice06() throws Exception { testSlice("Q06.xq"); }
  public void testSlice07() throws Exception { testSlice("Q07.xq"); }
  public void testSlice08() throws Exception { testSlice("Q08.xq"); }
  public void testSlice09() throws Exception { testSlice("Q09.xq"); }
  public void testSlice10() throws Exception { testSlice("Q10.xq"); }
  public void testSlice11() throws Exception { testSlice("Q11.xq"); }
  public void testSlice12() throws Exception { testSlice("Q12.xq"); }
  public void testSlice13() throws Exception { testSlice("Q13.xq"); }
  public void testSlice14() throws Exception { testSlice("Q14.xq"); }
  public void testSlice15() throws Exception { testSlice("Q15.xq"); }


  /**
   * Same add, run, remove and compare steps as testXslt, against the slice document and result
   * directory.
   */
  private void testSlice(String query) throws Exception {
    String queryFilename =
      "performance/slice/queries/" + query;
    String resultFilename =
      "performance/slice/queries/results/" + query + ".res";
    m_sliceBench.queries.add(queryFilename);
    m_sliceBench.runBenchmark(m_connection);
    m_sliceBench.queries.remove(queryFilename);
    String expected = FileUtils.slurpFile(resultFilename).trim();
    String result   = m_sliceBench.results.get(0).toString().trim();
    assertEquals(expected,result);
  }

  /**
   * Calls every XSLT test in declaration order so main can run them without a test runner; the
   * first failure stops the rest.
   */
  private static void xsltAll(test_Benchmarks test) throws Exception {
    test.testXslt200();
    test.testXslt211();
    test.testXslt212();
    test.testXslt213();
    test.testXslt214();
    test.testXslt221();
    test.testXslt222();
    test.testXslt223();
    test.testXslt224();
    test.testXslt231();
    test.testXslt232();
    test.testXslt233();
    test.testXslt233a();
    test.testXslt234();
    test.testXslt235();
    test.testXslt236();
    test.testXslt236a();
    test.testXslt237();
    test.testXslt24();
    test.testXslt25();
    test.testXslt25a();
    test.testXslt261();
    test.testXslt262();
    test.testXslt262a();
    test.testXslt263();
    test.testXslt264();
    test.testXslt265();
    test.testXslt265a();
    test.testXslt266();
    test.testXslt267();
    test.testXslt267a();
    test.testXslt32();
    test.testXslt32a();
  }


  /**
   * Runs the fifteen slice tests in order; any exception ends the sequence.
   */
  private static void sliceAll(test_Benchmarks test) throws Exception {
    test.testSlice01();
    test.testSlice02();
    test.testSlice03();
    test.testSlice04();
    test.testSlice05();
    test.testSlice06();
    test.testSlice07();
    test.testSlice08();
    test.testSlice09();
    test.testSlice10();
    test.testSlice11();
    test.testSlice12();
    test.testSlice13();
    test.testSlice14();
    test.testSlice15();
  }


  /**
   * setUp runs once, so both benchmark instances and their preparsed documents are reused across
   * all 48 tests; ok is printed only if none threw an Exception.
   */
  public static void main(String[] args) {
    try {
      test_Benchmarks test = new test_Benchmarks("");
      test.setUp();
      xsltAll(test);
      sliceAll(test);
      test.tearDown();
      System.out.println("ok");
    } catch (Exception ex) {
      ex.printStackTrace(System.err);
    }
  }
}
