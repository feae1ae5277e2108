/*
 * JUnit 3 test case for one query file at dir/query, compiled on a connection shared by all
 * instances. The query is drained three times untimed and K times timed. It is then serialized
 * once and compared with a stored baseline under dir/results, which is written from the current
 * output when absent. The printed execution time is the average per timed run.
 */
package com.bea.xquery.tests;

import com.bea.xquery.xdbc.Connection;
import com.bea.xquery.xdbc.DriverManager;
import com.bea.xquery.xdbc.PreparedStatement;
import com.bea.xquery.xdbc.iterators.TokenIterator;
import com.bea.xquery.xdbc.util.Serializer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintStream;
import java.io.PrintWriter;

import junit.framework.TestCase;

class JunitTest extends TestCase {
  
  String dir;
  String query;
  /**
   * Number of timed runs, and also the divisor for the reported execution time.
   */
  int K = 20;
  /**
   * Opened once for the class in the static block; a failure there exits the JVM with -1.
   */
  static Connection c;
  static Stopwatch timer1, timer2;
  
  static {
    try {
      c = DriverManager.getConnection ();
    } catch (Exception e) {
      System.err.println ("Exception initting context: "+e+"\n");
      System.exit (-1);
    }
    timer1 = new Stopwatch ();
    timer2 = new Stopwatch ();
  }

  public JunitTest (String dir, String query) {
    // The test name is the query file path, which testQuery reads back via getName().
    super (dir+'/'+query);
    this.dir = dir; this.query = query;
  }

  /**
   * Sizes the buffer from available() and trims the string to the characters actually read; any
   * exception is printed with the test name and becomes a test failure.
   */
  protected String
  readFile (String name) throws Exception {
    try {
      FileInputStream f = new FileInputStream (name);
      int fsize = f.available ();
      FileReader fr = new FileReader (f.getFD ());
      BufferedReader in = new BufferedReader (fr);
      char[] cbuf = new char[fsize];
      fsize = in.read (cbuf,0,fsize);
      in.close();
      fr.close();
      return new String (cbuf, 0, fsize);      
    } catch (Exception e) {
      System.out.println ("Exception reading query: "+getName()+"\n\t--> "+
                          e+"\n");
      fail ("Exception reading query: "+e);
      throw e;
    }
  }
  
  protected void
  writeResult (ByteArrayOutputStream result) throws Exception {
    String resDirName = dir+"/results";
    File resDir = new File (resDirName);
    if (resDir.exists ()) {
      assertTrue ("something wrong with result dir", resDir.isDirectory ());
    } else {
      resDir.mkdir ();
      assertTrue (resDir.exists() && resDir.isDirectory ());
    }

    // For dir "q" and query "a.xq" the baseline is q/results/a.xq.res; an absent file is created
    // from the output, and an existing one must match the output exactly.
    String filename = dir+"/results/"+query+".res";
    File f = new File (filename);
    if (! f.exists ()) {
      FileWriter fw = new FileWriter (dir+"/results/"+query+".res");
      fw.write (result.toString());
      fw.close ();
    } else {
      String previous = readFile (filename);
      String current = result.toString ();
      if (previous.compareTo (current)!=0) {
        System.out.println ("\t --> "+getName()+
                            ": query result doesn't match expected\n");
        fail ("query result doesn't match expected");
      }
    }
      
  }
  
  public void testQuery() {
    System.out.println ("Testing query: "+getName());
    try {
      String queryText = readFile (getName ());
      assertTrue ("reading query", !queryText.equals (""));

      timer1.start ();
      PreparedStatement s = c.prepareStatement (queryText);
      TokenIterator root = s.executeQuery ();
      // The statement type is fetched inside the compilation timing, and its value is discarded.
      s.getXQueryType ();
      timer1.stop ();

      // for the first three times the query
      // just runs they are considered to be "warmup"
      for (int i = 0; i < 3; ++i) {
        root.open ();
        while (root.next() != null);
        root.close ();
      }

      timer2.start ();
      for (int i = 0; i < K; ++i) {
        root.open ();
        while (root.next() != null);
        root.close ();
      }
      timer2.stop ();

      root.open ();
      ByteArrayOutputStream result = new ByteArrayOutputStream ();
      PrintStream out = new PrintStream (result);
      PrintWriter pw = new PrintWriter (out);
      Serializer serial = new Serializer (root, pw);
      serial.process ();
      root.close ();

      out.flush();
      writeResult (result);
      
      System.out.println ("Done with query: "+getName());
      // With K at 20, a total of 400 elapsed ms is reported as 20ms per run.
      System.out.println ("Compilation time: " + timer1.getElapsedTime() + "ms, " + "execution time: " + timer2.getElapsedTime() /K + "ms");
      System.out.println ();

    } catch (Exception e) {
      System.out.println ("Exception running query: "+getName() +
                          "\n\t--> "+e+"\n");
      e.printStackTrace (System.err);
      fail ("Exception running query: "+e);
    } catch (Error e) {
      System.out.println ("Error running query: "+getName() +
                          "\n\t--> "+e+"\n");
      e.printStackTrace (System.err);
      fail ("Error running query: "+e);
    }

  }

  /**
   * Overrides TestCase.runTest so that testQuery runs even though the test name is a file path
   * rather than a method name.
   */
  public void runTest ()
  {
    testQuery ();
  }
}
