/*
 * Reads the query file named by the first argument, echoes it, compiles it and streams its result
 * to standard output. Compilation and execution are timed with separate stopwatches, and both
 * times are printed in milliseconds.
 */
package com.bea.xquery.tests;

import com.bea.xquery.xdbc.Connection;
import com.bea.xquery.xdbc.DriverManager;
import com.bea.xquery.xdbc.PreparedStatement;
import com.bea.xquery.xdbc.iterators.TokenIterator;
import com.bea.xquery.xdbc.util.Serializer;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.PrintWriter;

class DanaTest {
  
  public final static void main(String[] args) {
    final Stopwatch timer1 = new Stopwatch();
    final Stopwatch timer2 = new Stopwatch();

   
    try {
      FileInputStream f = new FileInputStream(args[0]);
      int fsize = f.available();
      FileReader fr = new FileReader(f.getFD());
      BufferedReader in = new BufferedReader(fr);
      char[] cbuf = new char[fsize];
      // The buffer is sized from available(), and fsize is then replaced by the count actually
      // read, so the String covers only the filled characters.
      fsize = in.read(cbuf,0,fsize);
      in.close();
      String sbuf = new String(cbuf, 0, fsize);
      System.out.println(sbuf);

      Connection c = DriverManager.getConnection ();
      // The compile timer also covers executeQuery, which builds the result iterator; the
      // execution timer covers opening, serializing and closing it.
      timer1.start();

      PreparedStatement s = c.prepareStatement (sbuf);
      TokenIterator root = s.executeQuery ();
      timer1.stop();
      System.out.println("\nCompilation is DONE!");
      timer2.start();
      root.open ();
      PrintWriter pw = new PrintWriter (System.out);
      Serializer serial = new Serializer (root, pw);
      serial.process ();
      root.close();
      timer2.stop();
      System.out.println("\nExecution is DONE!");
      System.out.println("Compilation time: " + timer1.getElapsedTime() + "ms, " + "execution time: " + timer2.getElapsedTime() + "ms");

      
    } catch (Exception e) {
      e.printStackTrace();
    }
    
  }
}
