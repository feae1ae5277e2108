/*
 * Reads XQuery text from files, compiles it through the xdbc connection or through
 * ZFilterPreparedStatement, and prints, compares, graphs or runs the result. main picks a mode
 * from args[0] and applies it to one .xq file, to a directory of them, or to a list file naming
 * directories. Instance fields carry state between calls: m_connection is made once and reused,
 * addQuery compiles each query into the shared m_zfilterPlan and appends its statement to
 * m_stmtList, and printQueryPlan, codeTest, execQueries and bindProlog later read that plan or
 * list. DEBUG_MODE and MEASURE_MODE are static switches that main sets from args[2].
 */
package com.bea.xquery.zfilter.zfilterimpl.xdbcimpl;

import com.bea.xquery.compiler.Expression;
import com.bea.xquery.compiler.ForLetVariable;
import com.bea.xquery.compiler.Substitution;
import com.bea.xquery.exceptions.XQRLException;
import com.bea.xquery.iterators.GenericIterator;
import com.bea.xquery.iterators.MaterializedTokenStream;
import com.bea.xquery.tests.Stopwatch;
import com.bea.xquery.util.Grapher;
import com.bea.xquery.util.SimplePlanGrapher;
import com.bea.xquery.xdbc.Connection;
import com.bea.xquery.xdbc.DriverManager;
import com.bea.xquery.xdbc.PreparedStatement;
import com.bea.xquery.xdbc.Statement;
import com.bea.xquery.xdbc.iterators.TokenIterator;
import com.bea.xquery.xdbc.util.Serializer;
import com.bea.xquery.zfilter.zfilterimpl.compiler.MultiQueryPlan;
import com.bea.xquery.zfilter.zfilterimpl.runtime.CacheManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;


public class ZFilterTest {
  /**
   * Prints progress messages; static, so main can set it before any test method runs.
   */
  public static boolean DEBUG_MODE = false;
  /**
   * Times compilation or execution, and drains result iterators instead of serializing them so
   * output cost is left out of the timing.
   */
  public static boolean MEASURE_MODE = false;

  /**
   * When true, equals, expressionTest and hashKeyTest call compileQuery before getExpression, so
   * they look at the rewritten expression rather than the one first built from the text.
   */
  public boolean EQUAL_AFTER_REWRITING = true;
  /**
   * Opened on equal.res in append mode and closed again within each equalTest call.
   */
  PrintWriter m_out = null;

  /**
   * Created on first use and then shared, so a prologue loaded by loadProlog is on the same
   * connection that later statements use.
   */
  Connection m_connection = null;

  /**
   * Every addQuery call compiles into this one plan; it stays null until the first addQuery.
   */
  MultiQueryPlan m_zfilterPlan = null;
  /**
   * Incremented once per addQuery call; it starts at 1, so after three added queries it holds 4.
   */
  int m_queryNo = 1;
  /**
   * Statements in the order they were added or prepared; codeTest, execQueries, execIndivQueries
   * and bindProlog iterate over it.
   */
  ArrayList m_stmtList = null;
    
  // read an input file, and store the content in a String
  public static String readFile(String name) throws Exception
  {
    try {
      FileInputStream f = new FileInputStream(name);

      // The buffer is sized from available(), the byte count; the string holds the characters that
      // a single read call gives. The reader shares the stream's file descriptor. On any
      // exception the stack trace is printed and null is returned, so callers can receive null.
      int fsize = f.available();
      FileReader fr = new FileReader(f.getFD());
      BufferedReader in = new BufferedReader(fr);
      char[] cbuf = new char[fsize];
      
      fsize = in.read(cbuf, 0, fsize);
      in.close();
      fr.close();
      
      return new String(cbuf, 0, fsize);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }
  
  public static void printExpression(Expression expr)
  {
    printExpression(expr, null);
  }

  /**
   * Output goes to out by swapping System.out, and the saved stream is put back after the walk;
   * with a null out the current System.out is used as is.
   */
  public static void printExpression(Expression expr, PrintStream out)
  {
    PrintStream standard = null;
    if (out != null) {
      standard = System.out;
      System.setOut(out);
    }

    Stack exprStack = new Stack();
    List children = new LinkedList();
    children.add(expr);
    exprStack.push(children);
    int level = 0;

    // Walks the tree depth first without recursion: each stack entry is the list of siblings still
    // to print at one depth, so with root A having children B and C, and B having child D, the
    // output is A at level 0, B at 1, D at 2, then C at 1.
    while (!exprStack.empty()) {
      List topList = (List) exprStack.peek();
      if (topList.isEmpty()) {
        exprStack.pop();
        // An emptied list means that depth is finished, so the level returns to the parent's;
        // after the root list is popped the level is -1 and the loop ends.
        level--;
        continue;
      }

      Expression curExpr = (Expression) topList.remove(0);
      System.out.println("level " + level + ":");
      System.out.println("\t" + curExpr.getClass());
      System.out.println("\t" + curExpr.toString());
      
      if (curExpr instanceof ForLetVariable) {
	ForLetVariable var = (ForLetVariable) curExpr;
	System.out.println("\tname = " + var.getName() + "; sequence = " + var.getSequence());
      }

      List children2 = curExpr.getChildren();

      if (children2.size() > 0) {
        // The children are copied because remove(0) above consumes entries; the copy leaves the
        // list from getChildren unchanged.
        children = new LinkedList();
        Iterator iter = children2.iterator();
        while (iter.hasNext()) {
          children.add(iter.next());
        }
        exprStack.push(children);

        level++;
      }
    }

    if (out != null) {
      System.setOut(standard);
    }
  }
  
  // plan test
  public void printQueryPlan()
  {
    if (m_zfilterPlan != null) {
      m_zfilterPlan.printMultiQueryPlan();
    }
  }

  /**
   * Times two phases separately: timer1 covers prepareStatement and executeQuery, which yield the
   * iterator, and timer2 covers opening it, serializing to standard output and closing it.
   */
  public void optimizerTest(String filename)
  {
    Stopwatch timer1 = new Stopwatch();
    Stopwatch timer2 = new Stopwatch();

    try {
      String sbuf = readFile(filename);

      Connection c = DriverManager.getConnection();

// COMPILATION
      timer1.start();

      PreparedStatement s = c.prepareStatement(sbuf);
      TokenIterator root = s.executeQuery();
      
      timer1.stop();

System.out.println("\nCompilation is DONE!");

// EXECUTION
      timer2.start();

      root.open();
      PrintWriter pw = new PrintWriter(System.out);
      Serializer serial = new Serializer(root, pw);
      serial.process();
      root.close();
      
      timer2.stop();


System.out.println("\nExecution is DONE!");
      System.out.println("Compilation time: " + timer1.getElapsedTime() + " ms");
      System.out.println("Execution time: " + timer2.getElapsedTime() + " ms");
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  /**
   * Same compile-and-serialize sequence as optimizerTest, with the timer covering only open,
   * serialize and close and no times printed.
   */
  public static void runTest(String filename)
  {
    Stopwatch timer = new Stopwatch();

    try {
      String sbuf = readFile(filename);
      Connection c = DriverManager.getConnection();

      PreparedStatement s = c.prepareStatement(sbuf);
      TokenIterator root = s.executeQuery();

      timer.start();

      root.open();

      PrintWriter pw = new PrintWriter(System.out);
      Serializer serial = new Serializer(root, pw);
      serial.process();

      root.close();
      timer.stop();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Builds a ZFilterPreparedStatement directly instead of calling prepareStatement, because that
   * class exposes the Expression tree through getExpression for printExpression.
   */
  public void expressionTest(String filename)
  {
    try {
      String sbuf = readFile(filename);
      Connection c = DriverManager.getConnection();

      ZFilterPreparedStatement stmt = new ZFilterPreparedStatement(c, sbuf);
      if (EQUAL_AFTER_REWRITING) {
	stmt.compileQuery();
      }
      Expression expr = stmt.getExpression();

      printExpression(expr);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Prints the expression's hashKey, taken after rewriting when EQUAL_AFTER_REWRITING is set.
   */
  public void hashKeyTest(String filename)
  {
    try {
      String sbuf = readFile(filename);
      Connection c = DriverManager.getConnection();

      ZFilterPreparedStatement stmt = new ZFilterPreparedStatement(c, sbuf);
      if (EQUAL_AFTER_REWRITING) {
	stmt.compileQuery();
      }
      Expression expr = stmt.getExpression();

      System.out.println(expr.hashKey());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Compares a query with itself, so the result shows whether exprEquals matches two separate
   * compilations of the same text; a result of -1 writes the dashes only to equal.res.
   */
  public void equalTest(String filename)
  {
    try {
      m_out = new PrintWriter(new FileOutputStream("equal.res", true));
      System.out.print(filename + ":\t");
      m_out.print(filename + ":\t");

      String sbuf = readFile(filename);
      int result = equals(sbuf, sbuf);

      if (result == 1) {
	System.out.println("equals!");
	m_out.println("equals!");
      } else if (result == 0) {
	System.out.println("different!");
	m_out.println("different!");
      } else {
	m_out.println("-----");
      }

      m_out.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Two-file form; after the file names are written, a result of -1 adds nothing more to either
   * output.
   */
  public void equalTest(String filename1, String filename2)
  {
    if (DEBUG_MODE)
    System.out.println("\nZFilterTest::equalTest -- \n");
    try {
      m_out = new PrintWriter(new FileOutputStream("equal.res", true));
      System.out.print(filename1 + ":\n");
      m_out.print(filename1+ ":\n");
      System.out.print(filename2 + ":\n");
      m_out.print(filename2 + ":\n");
      if (DEBUG_MODE) 
	System.out.println();
      
      String sbuf1 = readFile(filename1);
      String sbuf2 = readFile(filename2);
      
      if (DEBUG_MODE) {
	System.out.println("\nquery1:\n" + sbuf1);
	System.out.println("\nquery2:\n" + sbuf2);
      }
      
      int result = equals(sbuf1, sbuf2);

      if (result == 1) {
	System.out.println("equals!");
	m_out.println("equals!");
      } else if (result == 0) {
	System.out.println("different!");
	m_out.println("different!");
      }

      m_out.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Returns 1 when exprEquals yields a Substitution, 0 when it yields null, and -1 when any
   * exception, such as a failed compilation, is caught. Both queries are compiled on the shared
   * connection, and the MEASURE_MODE timer covers both compilations but not the comparison.
   */
  private int equals(String query1, String query2)
  {
    if (DEBUG_MODE)
    System.out.println("ZFilterTest::equals is called.");

    try {
      if (m_connection == null) {
        m_connection = DriverManager.getConnection();
      }
      Connection c = m_connection;

      Stopwatch timer1 = null;
      if (MEASURE_MODE) {
	timer1 = new Stopwatch();
	timer1.start();
      }

      Expression expr1, expr2;
      if (DEBUG_MODE) {
	System.out.println("First compilation --");
      }
      if (DEBUG_MODE) 
	System.out.println("\t parse query");
      ZFilterPreparedStatement stmt = new ZFilterPreparedStatement(c, query1);
      if (EQUAL_AFTER_REWRITING) {
	if (DEBUG_MODE) 
	  System.out.println("\t rewrite query");
	stmt.compileQuery();
      }
      if (DEBUG_MODE) 
	System.out.println("\t obtain query");
      expr1 = stmt.getExpression();

      if (DEBUG_MODE) 
	System.out.println();
      if (DEBUG_MODE) {
	System.out.println("Second compilation --");
      }

      if (DEBUG_MODE) 
	System.out.println("\t prepare query");
      stmt = new ZFilterPreparedStatement(c, query2);
      if (EQUAL_AFTER_REWRITING) {
	if (DEBUG_MODE) 
	  System.out.println("\t rewrite query");
	stmt.compileQuery();
      }
      if (DEBUG_MODE) 
	System.out.println("\t obtain query");
      expr2 = stmt.getExpression();
      if (DEBUG_MODE) 
	System.out.println();

      if (MEASURE_MODE) {
	timer1.stop();
	System.out.println("Compilation time: " + timer1.getElapsedTime() + " ms");
      }

      if (DEBUG_MODE) 
	System.out.println("\ncompare query \n");
      Substitution st = null;
      // A non-null Substitution counts as a match, and its text is printed next to the verdict.
      if ((st = expr1.exprEquals(expr2)) != null) {
	System.out.println("equals! -- " + st.toString());
	return 1;
      } else {
	System.out.println("different!");
	return 0;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return -1;
  }

  // code test
  public void addQuery(String filename)
  {
    if (DEBUG_MODE)
    System.out.println("\nZFilterTest::addQuery -- \n");

    try {
      String query = readFile(filename);
      
      m_queryNo++;

      if (m_connection == null) {
        m_connection = DriverManager.getConnection();
      }
      Connection c = m_connection;

      if (m_zfilterPlan == null) {
        m_zfilterPlan = new MultiQueryPlan();
      }

      ZFilterPreparedStatement stmt = new ZFilterPreparedStatement(c, query);
      if (DEBUG_MODE)
      System.out.println("\t compile query");
      stmt.compileQuery(m_zfilterPlan);
      
      if (m_stmtList == null) {
        m_stmtList = new ArrayList();
      }
      m_stmtList.add(stmt);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Needs earlier addQuery calls to fill m_stmtList. ZFilter statements get their iterator from
   * generateCode and any other PreparedStatement from executeQuery; each iterator tree is drawn
   * into a StringBuffer and printed under its 1-based query number.
   */
  public void codeTest()
  {
    PreparedStatement stmt = null;
    TokenIterator root = null;
    Grapher grapher = null;
    StringBuffer sb = null;

    try {
      int size = m_stmtList.size();
      for (int i = 0; i < size; i++) {
        stmt = (PreparedStatement) m_stmtList.get(i);

      if (stmt instanceof ZFilterPreparedStatement) {
	root = ((ZFilterPreparedStatement) stmt).generateCode();
      } else {
        // normal code path
        root = stmt.executeQuery();
      }

      sb = new StringBuffer();
      grapher = new SimplePlanGrapher(sb);
      ((GenericIterator) root).draw(grapher);
      grapher.close();
      
      System.out.println("\n\n\nQuery " + (i+1));
      System.out.println(grapher);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }    
  }

  /**
   * Runs the phases in order: compile every query into one plan, generate code for each,
   * optionally bind $doc to all statements, then time only the execution loop.
   */
  public void execQueries(ArrayList filenames, boolean prolog)
  {
    if (DEBUG_MODE)
    System.out.println("ZFilterTest::execQueries --");
    
    ZFilterPreparedStatement stmt = null;
    TokenIterator root = null;

    try {
      // embedding phase: compile query
      int size = filenames.size();
      for (int i = 0; i < size; i++) {
        addQuery((String) filenames.get(i));
      }
      // a query that failed to read or compile has no statement
      size = (m_stmtList == null) ? 0 : m_stmtList.size();

      // Code is generated for every statement before any executeQuery call; the loop below then
      // gets each statement's root iterator from executeQuery.
      for (int i = 0; i < size; i++) {
        stmt = (ZFilterPreparedStatement) m_stmtList.get(i);
	stmt.generateCode();
      }

      // bind the prolog variable if prolog is declared
      if (prolog) {
        bindProlog();
      } 

      Stopwatch timer = new Stopwatch();
      timer.start();
      for (int i = 0; i < size; i++) {
        stmt = (ZFilterPreparedStatement) m_stmtList.get(i);
	// execution
	root = stmt.executeQuery();

	if (!MEASURE_MODE) {
	  System.out.println("\n\nQuery " + (i+1));
	}
	root.open();
	// Calling next until it returns null evaluates the whole result without serializing it.
	if (MEASURE_MODE) {
	  while (root.next() != null);
	} else {
	  PrintWriter pw = new PrintWriter(System.out);
	  Serializer serial = new Serializer(root, pw);
	  serial.process();
	}
	root.close();
      }

      timer.stop();
      
      if (MEASURE_MODE) {
	System.out.println("\n\nExecution time: " + timer.getElapsedTime() + " ms");
      }
      
      if (MEASURE_MODE) {
	// The cache report runs after the timer has stopped, so it is not counted in the execution
	// time.
	CacheManager.cacheReport();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Prepares and compiles each query on its own, without the shared plan, for comparison with
   * execQueries. m_stmtList is replaced, and here $doc is bound before compileQuery, whereas
   * execQueries binds after code generation.
   */
  public void execIndivQueries(ArrayList filenames, boolean prolog)
  {
    if (DEBUG_MODE)
    System.out.println("ZFilterTest::execIndivQueries --");
    
    String query = null;
    PreparedStatement stmt = null;
    TokenIterator root = null;

    try {
      m_stmtList = new ArrayList();

      // creating PreparedStatement instances
      int size = filenames.size();
      for (int i = 0; i < size; i++) {
	query = readFile((String) filenames.get(i));
      
	if (m_connection == null) {
	  m_connection = DriverManager.getConnection();
	}

	stmt = new ZFilterPreparedStatement(m_connection, query);
	m_stmtList.add(stmt);
      }
      
      // bind the prolog variable if prolog is declared
      if (prolog) {
        bindProlog();
      } 
      
      // compiling queries
      for (int i = 0; i < size; i++) {
        stmt = (PreparedStatement) m_stmtList.get(i);
	stmt.compileQuery();
      }
    
      Stopwatch timer = new Stopwatch();
      timer.start();
      for (int i = 0; i < size; i++) {
	stmt = (PreparedStatement) m_stmtList.get(i);
	// execution
	root = stmt.executeQuery();
	
	if (!MEASURE_MODE) {
	  System.out.println("\n\nQuery " + (i+1));
	}
	root.open();
	if (MEASURE_MODE) {
	  while (root.next() != null);
	} else {
	  PrintWriter pw = new PrintWriter(System.out);
	  Serializer serial = new Serializer(root, pw);
	  serial.process();
	}
	root.close();
      }

      timer.stop();

      if (MEASURE_MODE) {
	System.out.println("\n\nExecution time: " + timer.getElapsedTime() + " ms");
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  /**
   * Loads a prologue declaring external $x on a new connection and prepares two statements on it;
   * only s1 gets $x bound to 1, so query 1 evaluates 1+1, while s2 runs without a setInteger call
   * of its own.
   */
  public static void prologTest()
  {
    try {
      Connection c = DriverManager.getConnection();
      c.loadPrologue("declare type xs:integer for external variable $x");

      String sbuf1 = "$x+1";
      String sbuf2 = "$x+2";
      
      PreparedStatement s1 = c.prepareStatement(sbuf1);
      PreparedStatement s2 = c.prepareStatement(sbuf2);
      
      System.out.println("\nQuery 1: ");
      s1.setInteger("$x", 1);
      TokenIterator root1 = s1.executeQuery();
      PrintWriter pw = null;
      Serializer serial = null;
      root1.open();
      pw = new PrintWriter(System.out);
      serial = new Serializer(root1, pw);
      serial.process();
      root1.close();
      
      System.out.println("\nQuery 2: ");
      TokenIterator root2 = s2.executeQuery();
      root2.open();
      pw = new PrintWriter(System.out);
      serial = new Serializer(root2, pw);
      serial.process();
      root2.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  /**
   * Reads the prologue from a file named prolog in the working directory; main calls it before any
   * test prepares statements.
   */
  public void loadProlog() throws XQRLException, Exception
  {
    if (m_connection == null) {
      m_connection = DriverManager.getConnection();
    }
    
    String prologString = readFile("prolog");
    m_connection.loadPrologue(prologString);
  }
  
  /**
   * Supports only $doc: the JVM exits with status -1 if the prologue does not declare it or if no
   * statements exist yet. doc.xml is evaluated through bea-xf:generateThickNewNodeIds, its token
   * stream is materialized, and one iterator made from it is bound to every statement.
   */
  public void bindProlog() throws XQRLException
  {
    String varName = "$doc";
    if (m_connection.getContext().getVariable(varName) == null) {
      System.out.println("can only test external variable $doc!");
      System.exit(-1);
    }
    
    try {
      String filename = "doc.xml";

      Statement stmt = m_connection.createStatement();
    
      TokenIterator rawIterator = 
	stmt.executeQuery("bea-xf:generateThickNewNodeIds(" + 
			  "document(\"" + filename + "\"))");
      // materialize the document
      rawIterator.open();
      // rawIterator is opened before this constructor runs and closed after it, so the constructor
      // receives an open iterator.
      MaterializedTokenStream matIterator = 
	new MaterializedTokenStream(rawIterator, true);
      rawIterator.close();
      
      // recreate iterator
      TokenIterator docIterator = matIterator.createIterator();
      
      if (m_stmtList == null) {
	System.out.println("queries are not compiled yet!");
	System.exit(-1);
      }
      // The same docIterator instance is passed to every statement through setComplex.
      for (int i = 0; i < m_stmtList.size(); i++) {
        ((PreparedStatement) m_stmtList.get(i)).setComplex(varName, docIterator);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  /**
   * args[0] names the test, args[1] is a .xq file, a .dir.list file or a directory, and args[2] is
   * either debug or measure or, for equal, a second file. For example, execQueryWithProlog qdir
   * measure loads the prologue, collects every .xq file in qdir in sorted order and runs
   * execQueries with timing.
   */
  public static void main(String[] args)
  {
    int argLen = args.length;
    if (argLen < 1) {
      System.out.println("arguments: test name");
      return;
    }

    ZFilterTest test = new ZFilterTest();

    // The prolog test is checked before the argument count, so it needs only one argument.
    if (args[0].equals("prolog")) {
      ZFilterTest.prologTest();
      return;
    }

    if (argLen < 2) {
      System.out.println("arguments: test name, input file(s)");
      return;
    }

    // Flags are read only when there are exactly three arguments; in equal a.xq b.xq the third
    // argument matches neither, so both flags stay off.
    if (argLen == 3) {
      if (args[2].equals("debug")) { // debug parameter
	DEBUG_MODE = true;
      } else if (args[2].equals("measure")) { // measure parameter
	MEASURE_MODE = true;
      }
    }

    boolean prolog = false; 
    try {
    // Any test name ending in WithProlog loads the prologue; if loading throws, the trace is
    // printed, prolog stays false and the test still runs.
    if (args[0].endsWith("WithProlog")) {
      // load prolog
      test.loadProlog();
      prolog = true;
    }
    } catch (Exception e) {
      e.printStackTrace();
    }

    // for XQuery tests
    if (args[1].endsWith(".xq")) {
      // startsWith lets a name such as equalWithProlog reach the file comparison here, while the
      // directory branches below need exactly equal.
      if (args[0].startsWith("equal")) {
	if (args.length == 2) {
	  test.equalTest(args[1]);
	} else if (args.length == 3) {
	  test.equalTest(args[1], args[2]);
	}
      } else if (args[0].equals("expression")) {
	test.expressionTest(args[1]);
      } else if (args[0].equals("hashKey")) {
	test.hashKeyTest(args[1]);
      } else if (args[0].equals("run")) {
	ZFilterTest.runTest(args[1]);
      }
    // if file list file
    } else if (args[1].endsWith(".dir.list")) {
      // Each nonblank line names a directory; only equal and expression apply here, and files run
      // in the order dir.list returns them, unsorted.
      try {
	BufferedReader in = new BufferedReader(new FileReader(args[1]));
	String line = null;
	while ((line = in.readLine()) != null) {
	  line = line.trim();
	  if (line.length() == 0) {
	    continue;
	  }
	  
	  // construct input directory
	  File dir = new File(line);
	  // File.list returns null when the path is not a directory or cannot be read, which is
	  // reported and skipped.
	  String[] fileList = dir.list();
	  if (fileList == null) {
	    System.out.println("not a directory: " + line);
	    continue;
	  }
	  int len = fileList.length;
	  if (len > 0) {
	    // list the directory content:
	    for (int i = 0; i < len; i++) {
	      if (fileList[i].endsWith(".xq")) {
		String fileName = line + '/' + fileList[i];
		if (args[0].equals("equal")) {
		  test.equalTest(fileName);
		} else if (args[0].equals("expression")) {
		  test.expressionTest(fileName);
		}
	      }
	    }
	  } else {
	    System.out.println("empty directory: " + line);
	  }
	}
	in.close();
      } catch (IOException e) {
	e.printStackTrace();
      }
    } else {
      // construct input directory
      File dir = new File(args[1]);
      String[] fileList = dir.list();
      if (fileList == null) {
	System.out.println("not a directory: " + args[1]);
	return;
      }
      // sort fileList, make sure files are accessed in alphabetical order
      Arrays.sort(fileList);
      
      int len = fileList.length;
      if (len > 0) {
	// list the directory content:
	ArrayList filenames = new ArrayList();
	for (int i = 0; i < len; i++) {
	  if (fileList[i].endsWith(".xq")) {
	    String fileName = args[1] + '/' + fileList[i];
	    if (args[0].equals("equal")) {
	      test.equalTest(fileName);
	    } else if (args[0].equals("expression")) {
	      test.expressionTest(fileName);
	    } else if (args[0].startsWith("planTest") || args[0].startsWith("codeTest")) {
	      // compile all queries under one query plan
	      test.addQuery(fileName);
	    } else if (args[0].startsWith("exec")) {
	      // collect queries for execution
	      filenames.add(fileName);
	    }
	  }
	}
	// after all queries of a test are collected, run the selected test
	if (args[0].startsWith("planTest")) {
	  test.printQueryPlan();
	} else if (args[0].startsWith("codeTest")) {
	  test.codeTest();
	} else if (args[0].startsWith("execQuery")) {
	  test.execQueries(filenames, prolog);
	} else if (args[0].startsWith("execIndivQuery")) {
	  test.execIndivQueries(filenames, prolog);
	}
      } else {
	System.out.println("empty directory: " + args[1]);
      }
    }
  }
}
