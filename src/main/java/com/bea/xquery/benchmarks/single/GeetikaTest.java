/*
 * Times one XQuery from a file given as the first argument: it reads the query text, prepares and
 * executes the statement, then materializes the result once and again in a loop for the run count
 * given as the second argument. The same TokenIterator is reopened and closed around each
 * materialization, and the first pass is timed apart from the rest so its cost stays out of the
 * average.
 */
package com.bea.xquery.benchmarks.single;

import com.bea.xquery.iterators.MaterializedTokenStream;
import com.bea.xquery.xdbc.Connection;
import com.bea.xquery.xdbc.DriverManager;
import com.bea.xquery.xdbc.PreparedStatement;
import com.bea.xquery.xdbc.iterators.TokenIterator;

class GeetikaTest
{
  static String readQuery(String fname)
    throws java.io.FileNotFoundException, java.io.IOException
  {
    java.io.FileInputStream input = new java.io.FileInputStream(fname);
    // available() sizes the buffer, and the string is then cut to the count that read actually
    // returns.
    int fsize = input.available();
    java.io.FileReader fr = new java.io.FileReader(input.getFD());
    java.io.BufferedReader in = new java.io.BufferedReader(fr);
    char []cbuf = new char[fsize];
    fsize = in.read(cbuf, 0, fsize);
    in.close();
  
    return new String(cbuf, 0, fsize);
  }
  
  public static final void main(String []args)
  {
    try {
      String sbuf = readQuery(args[0]);
      int runs = Integer.parseInt(args[1]);
      Connection c = DriverManager.getConnection();
  
      // Prep time spans both prepareStatement and executeQuery, before any result is pulled.
      long prepstart = new java.util.Date().getTime();
      PreparedStatement statement = c.prepareStatement(sbuf);
      TokenIterator root = statement.executeQuery();
      long prepend = new java.util.Date().getTime();
  
      long start1 = new java.util.Date().getTime();
      root.open();
      MaterializedTokenStream resultbuff =
        new MaterializedTokenStream(root, true);
      root.close();
      long end1 = new java.util.Date().getTime();
  
      long start2 = new java.util.Date().getTime();
      // With runs of 5 this loop runs 4 times, after the one timed first pass.
      for (int i=0; i< runs-1; i++) {
        root.open();
        resultbuff = new MaterializedTokenStream(root, true);
        root.close();
      }
      long end = new java.util.Date().getTime();
      
      long prepdiff = prepend - prepstart;
      long diff1 = (end1-start1);
      long diff2 = (end-start2);

      System.out.println("\n** Prep time = " + prepdiff + " milliseconds");
      System.out.println("** First Transformation time = " + diff1 +
                         " milliseconds");
      // the timed loop ran runs-1 times, so average over those
      System.out.println("** Average Transformation time (w/o 1st) = " +
                         ((float)diff2/(float)(runs-1)) + " milliseconds");
    } catch (Exception e) {
      System.err.println("jykes! " + e);
      e.printStackTrace();
    }
  }
}
