/*
 * Reads the query file named by the first argument, echoing its size, the reader's encoding and
 * the text, and then compiles it. The resulting iterator tree is drawn with DotGrapher into an
 * in-memory buffer, which is written to zorro.dot in the working directory.
 */
package com.bea.xquery.tests;

import com.bea.xquery.iterators.GenericIterator;
import com.bea.xquery.util.DotGrapher;
import com.bea.xquery.xdbc.Connection;
import com.bea.xquery.xdbc.DriverManager;
import com.bea.xquery.xdbc.PreparedStatement;
import com.bea.xquery.xdbc.iterators.TokenIterator;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;

class DotTest {
  
  public final static void main(String[] args) {

    System.out.println("Testing the xdbc stuff...");
    
    try {
      System.out.println("opening " + args[0]);
      FileInputStream f = new FileInputStream(args[0]);
      int fsize = f.available();
      System.out.println(fsize + " characters to read");
      FileReader fr = new FileReader(f.getFD());
      System.out.println("encoding " + fr.getEncoding());
      BufferedReader in = new BufferedReader(fr);
      char[] cbuf = new char[fsize];
      fsize = in.read(cbuf,0,fsize);
      in.close();
      String sbuf = new String(cbuf, 0, fsize);
      System.out.println("read: *"+sbuf+"*");
      System.out.flush();

      Connection c = DriverManager.getConnection ();
      PreparedStatement s = c.prepareStatement (sbuf);
      // The iterator is only drawn and never opened, so the query is compiled but not evaluated.
      TokenIterator root = s.executeQuery ();
	
	// then pass this to some dot stuff.
	StringBuffer sb = new StringBuffer ();
        
	// The draw call casts the root to GenericIterator, so an iterator of another class ends in a
	// ClassCastException that the catch below prints.
	DotGrapher dg = new DotGrapher (sb);
	((GenericIterator)root).draw (dg);
	dg.close ();

	FileWriter file = new FileWriter("zorro.dot");
	file.write (new String(sb));
	file.close();

      System.out.println("We start executing.....");
      
    } catch (Exception e) {
      System.err.println("jykes! "+e);
      e.printStackTrace();
    }
    
  }
}
