/*
 * Measures query preparation and repeated evaluation. The query file is compiled and run once into
 * a MaterializedTokenStream, then compiled again while wall-clock time is taken around
 * preparation. It is then evaluated ten untimed times and afterwards the requested number of timed
 * times. Each run materializes the full token stream and discards it, and the prep time and
 * average time per run are printed.
 */
package com.bea.xquery.tests;

import com.bea.xquery.iterators.MaterializedTokenStream;
import com.bea.xquery.xdbc.Connection;
import com.bea.xquery.xdbc.DriverManager;
import com.bea.xquery.xdbc.PreparedStatement;
import com.bea.xquery.xdbc.iterators.TokenIterator;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Date;

class GeetikaTest {
  
  /**
   * Sizes the buffer from available() and trims the returned string to the characters actually
   * read.
   */
  static String readQuery(String fname) throws FileNotFoundException, IOException {
    FileInputStream f = new FileInputStream(fname);
    int fsize = f.available();
    FileReader fr = new FileReader(f.getFD());
    BufferedReader in = new BufferedReader(fr);
    char[] cbuf = new char[fsize];
    fsize = in.read(cbuf,0,fsize);
    in.close();
    return new String(cbuf, 0, fsize);
  }
  
  public final static void main(String[] args) {
    try {
      String sbuf = GeetikaTest.readQuery(args[0]);
      int runs = Integer.parseInt(args[1]);
      Connection c = DriverManager.getConnection ();
      PreparedStatement ds = c.prepareStatement (sbuf);
      TokenIterator doc = ds.executeQuery();

      doc.open();

      MaterializedTokenStream buf = new MaterializedTokenStream(doc, true);
      doc = buf.createIterator();
      
      long prepstart = new Date().getTime();	
      PreparedStatement s1 = c.prepareStatement (sbuf);
      TokenIterator root = s1.executeQuery();
      long prepend = new Date().getTime();
      

      // These ten runs are not timed and precede the measured loop.
      for (int i = 0; i < 10; ++i) {
        root.open();
        new MaterializedTokenStream(root, true);
        
        root.close();
      }
      
      long start2 = new Date().getTime();
      for (int i = 0; i < runs; ++i) {
        root.open();
        new MaterializedTokenStream(root, true);
        root.close();
      }
      long end = new Date().getTime();              
      long prepdiff  = prepend - prepstart; 
      long diff2 = end - start2;
      System.out.println("\n** Prep time = " + prepdiff + " milliseconds");
      // The average uses float division, so 500 ms over 100 runs prints 5.0; zero runs prints NaN
      // or Infinity.
      System.out.println("** Average Transformation time = " + (float) diff2/runs + " milliseconds");                    
    } catch (Exception e) {
      System.err.println("jykes! "+e);
      e.printStackTrace();
    }
  }
}
