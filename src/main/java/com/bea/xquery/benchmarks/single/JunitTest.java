/*
 * Runs one XQuery file as a JUnit case that times compilation and repeated execution, then checks
 * the serialized result against a stored baseline. testQuery reads the query from the path held as
 * the test name, prepares it, materializes the result iterateNumber times, then serializes one
 * more run into a byte buffer and hands it to writeResult. writeResult keeps a baseline per query
 * under dir/results, creating it on the first run and failing on any later mismatch, and writes
 * the current output under dir/results/new.
 */
package com.bea.xquery.benchmarks.single;

import com.bea.xquery.iterators.MaterializedTokenStream;
import com.bea.xquery.tests.Stopwatch;
import com.bea.xquery.xdbc.Connection;
import com.bea.xquery.xdbc.DriverManager;
import com.bea.xquery.xdbc.PreparedStatement;
import com.bea.xquery.xdbc.iterators.TokenIterator;
import com.bea.xquery.xdbc.util.Serializer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.io.PrintWriter;

import junit.framework.TestCase;

class JunitTest extends TestCase
{
  String dir;
  String query;
  int iterateNumber = 100;

  /**
   * The test name dir/query doubles as the file path that readQuery opens.
   */
  public JunitTest(String dir, String query) {
    super(dir + '/' + query);
    this.dir = dir;
    this.query = query;
  }

  protected String readQuery()
    throws Exception
  {
    try {
      java.io.FileInputStream input = new java.io.FileInputStream(getName());
      int fsize = input.available();
      java.io.FileReader fr = new java.io.FileReader(input.getFD());
      java.io.BufferedReader in = new java.io.BufferedReader(fr);
      char []cbuf = new char[fsize];
      fsize = in.read(cbuf, 0, fsize);
      in.close();

      return new String(cbuf, 0, fsize);
    } catch (Exception e) {
      System.out.println("Exception reading query: " + getName() + "\n\t--> " +
                         e + "\n");
      // fail throws an AssertionFailedError, so the caller sees a test failure rather than the
      // read exception.
      fail("Exception reading query: " + e);
      throw e;
    }
  }

  protected void writeResult(ByteArrayOutputStream result)
    throws Exception
  {
    String resDirName = dir + "/results";
    String resDirName1 = resDirName + "/new";
    File resDir = new File(resDirName);
    File resDir1 = new File(resDirName1);

    // make results dirs if necessary
    if(resDir.exists()) {
      assertTrue("something wrong with result dir", resDir.isDirectory());
    }
    else {
      resDir.mkdir(); 
      assertTrue(resDir.exists() && resDir.isDirectory());
    }
    if(resDir1.exists()) {
    }
    else {
      resDir1.mkdir(); 
      assertTrue(resDir1.exists() && resDir1.isDirectory());
    }

    // if there is no expected result yet, write the current one to the .res file
    // otherwise, read it in and compare with current results
    File f = new File(dir + "/results/" + query + ".res");
    // The first run of a query writes its output as the baseline .res file and so cannot fail the
    // comparison.
    if(!f.exists()) {
      FileWriter fw = new FileWriter(dir + "/results/" + query + ".res");
      fw.write(result.toString());
      fw.close();
    }
    else {
      java.io.FileInputStream fs = new java.io.FileInputStream(f);
      int fsize = fs.available();
      java.io.FileReader fr = new java.io.FileReader(fs.getFD());
      java.io.BufferedReader in = new java.io.BufferedReader(fr);
      char []cbuf = new char[fsize];
      fsize = in.read(cbuf, 0, fsize);
      in.close();
  
      String previous = new String(cbuf, 0, fsize);
      String current = result.toString();
      // Comparison is on exact text, so any whitespace change in the serialized output counts as a
      // mismatch.
      if(previous.compareTo(current) != 0) {
          System.out.println("\t --> " + getName() + ": query result doesn't match expected\n");
          fail("query result doesn't match expected");
      }
    }
    // Reached only when the result matched or a new baseline was just written, since fail throws
    // before this point.
    FileWriter xmlWriter = new FileWriter(dir + "/results/new/" + query + ".xml");
    xmlWriter.write(result.toString());
    xmlWriter.close();
  }

  public void testQuery()
  {
    System.out.println("Testing query: " + getName());
    try {
      String queryText = readQuery();
      assertTrue("reading query", !queryText.equals(""));

      Connection c = DriverManager.getConnection();

      Stopwatch timer1 = new Stopwatch().start();
      PreparedStatement statement = c.prepareStatement( queryText );

      TokenIterator root = statement.executeQuery( );

      System.out.println("Result type from type checking = " +
          statement.getXQueryType() );
      timer1.stop();

      MaterializedTokenStream resultbuff = null;

      Stopwatch timer2 = new Stopwatch().start();
      // timer2 covers iterateNumber full runs; with the default 100, a 250 ms total gives a 2.5 ms
      // average.
      for ( int counter = 0; counter < iterateNumber; counter ++ )
      {
        root.open();
        resultbuff = new MaterializedTokenStream( root, true );
        root.close();
      }
      timer2.stop();

      // One more, untimed run is serialized; this text, not resultbuff, is what writeResult
      // checks.
      root.open();
      ByteArrayOutputStream result = new ByteArrayOutputStream();
      PrintStream out = new PrintStream(result);
      PrintWriter pw = new PrintWriter(out);
      Serializer serial = new Serializer(root, pw);
      serial.process();
      root.close();
      out.flush();
      writeResult(result);

      double totalTime  = timer2.getElapsedTime();
      double averageTime = totalTime / iterateNumber;

      System.out.println( "Done with query: " + getName());
      System.out.println("With " + iterateNumber + " iterations:");
      System.out.println("   Compilation time: " + timer1.getElapsedTime() + "ms");
      System.out.println("   Total execution time: " + totalTime + "ms");
      System.out.println("   The average time: " + averageTime + "ms");
      System.out.println();
    } catch(Exception e) {
      System.out.println("Exception running query: " + getName() + "\n\t--> " +
                         e + "\n");
      fail("Exception running query: " + e);
    }
  }

  /**
   * Overriding runTest stops TestCase from treating the name dir/query as a method to invoke by
   * reflection.
   */
  public void runTest()
  {
    testQuery();
  }

}
