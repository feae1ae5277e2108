/*
 * Times XQuery compilation and execution for a list of query files, and can check that each query
 * gives the same serialized output on every compilation. parseCommandLine fills the public
 * settings and the query list. preparseDocument can materialize one document so that every query
 * receives it as $doc. runBenchmark prepares each query repeatCompilation times and runs each
 * prepared plan once plus repeatExecution more times, and print reports the stored timings.
 * preparseDocument must run before runBenchmark for $doc to be bound, and print needs results
 * filled by runBenchmark.
 */
package com.bea.xquery.tests;

import com.bea.xquery.exceptions.XQRLException;
import com.bea.xquery.types.XQueryType;
import com.bea.xquery.util.FileUtils;
import com.bea.xquery.xdbc.Connection;
import com.bea.xquery.xdbc.DriverManager;
import com.bea.xquery.xdbc.PreparedStatement;
import com.bea.xquery.xdbc.iterators.TokenIterator;
import com.bea.xquery.xdbc.util.MaterializedQueryResults;
import com.bea.xquery.xdbc.util.Serializer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;

/**
	This class runs the benchmark.  See <code>parseCommandLine</code> and <code>main</code>
	for usage.
**/
public class TillBenchmark {
  /**
    The class to represent the result of one compilation.
  **/
  public class SingleCompilationResult {
    public long compilationTime;
    public long firstExecutionTime;
    /**
     * Total for all repeatExecution runs of the same plan, not an average.
     */
    public long nextExecutionTimes;
  }

  /**
    The class to represent the results of one query over all compilations
    (and executions).
  **/
  public static class SingleQueryResult {
    public String name;
    /**
     * Serialized output, filled only when createResult is set; otherwise it stays null and
     * toString returns null.
     */
    public String result;
    /**
     * One entry per compilation, so its length is repeatCompilation.
     */
    public SingleCompilationResult[] compilation;
    
    public String toString() {
      return this.result;
    }
  }


  public int repeatCompilation = 5;
  public int repeatExecution = 5;
  public boolean garbageCollection = false;
  public boolean inflatePreparsed = false;
  public boolean quiet = false;
  public ArrayList queries = new ArrayList();
  public boolean createResult = false;
  public String preparseDocument = null;
  /**
   * Iterator over the buffer built by preparseDocument; the same object is bound as $doc on every
   * compilation, and while it is null no $doc is bound at all.
   */
  public TokenIterator doc = null;
  public XQueryType docType = null;
  public long parseTime;

  public InputStream in = System.in;
  public PrintStream out = System.out;
  public PrintStream err = System.err;

  /**
   * Sum of nextExecutionTimes over every query and compilation; compilation times and first
   * executions are left out.
   */
  public long totalExecutionTime;
  public ArrayList results;

  /**
   * Flags -c, -e and -d consume the next argument, so a trailing flag without a value throws
   * ArrayIndexOutOfBoundsException and a non-numeric count throws NumberFormatException. Any other
   * argument is a path: a file is added as is, a directory adds only its direct entries ending in
   * .xq in the order File.list returns, and a missing path throws.
   */
  public static TillBenchmark parseCommandLine(String [] args) throws Exception {
    TillBenchmark result = new TillBenchmark();

    for (int i=0; i<args.length; i++) {
      if (args[i].equals("-q")) {
        result.quiet = true;
      } else if (args[i].equals("-c")) {
        result.repeatCompilation = Integer.parseInt(args[++i]);
      } else if (args[i].equals("-e")) {
        result.repeatExecution = Integer.parseInt(args[++i]);
      } else if (args[i].equals("-d")) {
        result.preparseDocument = args[++i];
      } else if (args[i].equals("-gc")) {
        result.garbageCollection = true;
      } else if (args[i].equals("-i")) {
        result.inflatePreparsed = true;
      } else if (args[i].equals("-p")) {
        result.createResult = true;
      } else {
        String filename = args[i];
        File file = new File(filename);
        if (!file.exists())
          throw new Exception("no file '" + filename + "'");
        if (file.isDirectory()) {
          String[] list = file.list();
          for (int j=0; j<list.length; j++) {
            if (list[j].endsWith(".xq")) {
              result.queries.add(filename + File.separator + list[j]);
            }
          }
        } else {
          result.queries.add(filename);
        }
      }
    }

    // Inflation wraps the preparsed document query, so it needs -d.
    if (result.inflatePreparsed && result.preparseDocument == null) {
      throw new Exception("no preparsed document to inflate");
    }

    return result;
  }

  public void preparseDocument(Connection conn) throws XQRLException {
    preparseDocument(conn, this.preparseDocument);
  }

  /**
   * Builds a query that loads the file with xf:document, optionally wrapped in bea-xf:inflate-rec,
   * and fully materializes its result so later queries read a buffer instead of reparsing.
   * parseTime covers only the materialization, not preparing or starting the query.
   */
  public synchronized void preparseDocument(Connection conn, 
                                            String filename) throws XQRLException {
    com.bea.xquery.testharness.Stopwatch materializationTime = new com.bea.xquery.testharness.Stopwatch();
    String docString = "xf:document(\"" + filename + "\")";
    if (this.inflatePreparsed)
      docString = "bea-xf:inflate-rec(" + docString + ")";
    PreparedStatement stmt = conn.prepareStatement(docString);
    TokenIterator plan = stmt.executeQuery();
    this.docType = stmt.getXQueryType();
    materializationTime.start();
    MaterializedQueryResults buffer = new MaterializedQueryResults(plan,true);
    materializationTime.stop();
    this.doc = buffer.createIterator();
    this.parseTime  = materializationTime.getElapsedUserTime();
  }

  public synchronized void runBenchmark(Connection conn) 
    throws XQRLException, IOException {
    SingleQueryResult result;
    this.totalExecutionTime = 0;

    // clear old results
    this.results = new ArrayList(this.queries.size());

    Iterator it = this.queries.iterator();
    while (it.hasNext()) {
      result = new SingleQueryResult();
      this.results.add(result);
      result.name = (String) it.next();
      result.compilation = new SingleCompilationResult[this.repeatCompilation];
      
      String sbuf = FileUtils.slurpFile(result.name);

      if (!this.quiet) {
	this.err.println("opening " + result.name);
	this.err.println("---");
	this.err.println(sbuf);
	this.err.println("---");
	this.err.println("press <enter> to start");
	this.err.flush();
	// Anything other than a newline as the first character read ends the whole process with status
	// 1.
	int ch = in.read();
	if (ch != '\n') {
	  System.exit(1);
	}
      }
      com.bea.xquery.testharness.Stopwatch compilationTime      = new com.bea.xquery.testharness.Stopwatch();
      com.bea.xquery.testharness.Stopwatch firstExecutionTime   = new com.bea.xquery.testharness.Stopwatch();
      com.bea.xquery.testharness.Stopwatch executionTime        = new com.bea.xquery.testharness.Stopwatch();
      
      for (int j = 0; j < this.repeatCompilation; j++) {
	compilationTime.start();
	PreparedStatement stmt = conn.prepareStatement(sbuf);
	if (this.doc != null) {
          stmt.setVariableType("$doc",this.docType);
	  stmt.setComplex("$doc", this.doc);
        }
	TokenIterator plan = stmt.executeQuery();
	compilationTime.stop();

	// Serializes the plan before the timed runs, so with createResult the first timed execution is
	// not the plan's first run. The first output is kept and every later compilation must
	// reproduce it exactly, or an Error is thrown.
	if (this.createResult) {
	  StringWriter resultWriter = new StringWriter();
	  Serializer   ser          = new Serializer(resultWriter);
	  plan.open();
	  ser.process(plan);
	  plan.close();
	  if (result.result == null)
	    result.result = resultWriter.toString();
	  else if (!result.result.equals(resultWriter.toString()))
	    throw new Error("different results across runs");
	}

	firstExecutionTime.start();
	plan.open();
	while (plan.next() != null)
	  ;
	plan.close();
	firstExecutionTime.stop();
	executionTime.start();
	for (int i = 0; i < this.repeatExecution; i++) {
	  plan.open();
	  while (plan.next() != null)
	    ;
	  plan.close();
	}
	executionTime.stop();
	
	result.compilation[j] = new SingleCompilationResult();
	result.compilation[j].compilationTime      = compilationTime.getElapsedUserTime();
	result.compilation[j].firstExecutionTime   = firstExecutionTime.getElapsedUserTime();
	result.compilation[j].nextExecutionTimes   = executionTime.getElapsedUserTime();
	this.totalExecutionTime += result.compilation[j].nextExecutionTimes;
	// Dropping the references lets the optional System.gc() reclaim this compilation's statement
	// and plan before the next one is timed.
	stmt = null;
	plan = null;
	if (this.garbageCollection)
	  System.gc();
      }
    }
  }

  /**
   * print results to err
   */
  public void print() {
    Iterator it = this.results.iterator();
    while (it.hasNext()) {
      SingleQueryResult result = (SingleQueryResult) it.next();
      this.err.println("result(s) for " + result.name);
      if (this.createResult) {
	this.err.println(result.result);
      }
      for (int j = 0; j < this.repeatCompilation; j++) {
	this.err.print("compilation : " + result.compilation[j].compilationTime);
        this.err.print("    first execution : " + result.compilation[j].firstExecutionTime);
	this.err.print("    " + this.repeatExecution);
	this.err.println(" execution(s) : " + result.compilation[j].nextExecutionTimes);
      }
    }
    // Integer division drops the remainder, e.g. a total of 2999 prints as 2s.
    this.err.println("Summary: " + this.totalExecutionTime / 1000L + "s");
    // Counts only the repeated runs, e.g. -c 5 -e 5 gives 25; first executions are not included.
    this.err.println("  for " + (this.repeatCompilation * this.repeatExecution) + " executions of");
    it = this.queries.iterator();
    while (it.hasNext()) {
      this.err.println("  " + (String) it.next());
    }
  }

  /**
   * Opens the connection, parses arguments, preparses the -d document if one was given, then runs
   * and prints. Any Exception is printed and exits with status 1; the Error thrown on differing
   * results is not an Exception and is not caught here.
   */
  public static final void main(String[] args) {
    try {
      Connection conn        = DriverManager.getConnection();
      TillBenchmark bench    = parseCommandLine(args);
      
      // preparse document (if necessary)
      if (bench.preparseDocument != null) {
        bench.err.println("preparse document ...");
        bench.preparseDocument(conn);
        bench.err.println("parsing : " + bench.parseTime);
      }

      // run benchmark
      bench.err.println("run benchmark ...");
      bench.runBenchmark(conn);

      // print result
      bench.print();

    }  catch (Exception e) {
      System.err.println("jykes! " + e);
      e.printStackTrace(System.err);
      System.exit(1);
    }
  }
}
