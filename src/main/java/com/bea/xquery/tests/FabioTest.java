/*
 * Benchmarks one query by compiling it once, loading an optional prologue into the connection
 * first. It then executes the query the requested number of times, serializing each result to
 * standard output. Compile time goes to standard error, and total execution time goes to standard
 * output.
 */
package com.bea.xquery.tests;

import com.bea.xquery.xdbc.Connection;
import com.bea.xquery.xdbc.DriverManager;
import com.bea.xquery.xdbc.PreparedStatement;
import com.bea.xquery.xdbc.iterators.TokenIterator;
import com.bea.xquery.xdbc.util.Serializer;

import java.io.PrintWriter;

class FabioTest {
  
  public final static void main(String[] args) {
    
    try {
      String prologue;
      String query;
      int iterations;
      // Accepts either a query file and an iteration count, or a prologue file, a query file and
      // an iteration count; any other argument count prints a message and returns.
      if ((args.length < 2) || (args.length > 3)) {
        System.out.println("wrong number of parameters");
        return;
      }
      if (args.length==2) {
        prologue=null;
        query = TestUtils.readQuery(args[0]);
        iterations = Integer.parseInt(args[1]);
      } else {
        prologue = TestUtils.readQuery(args[0]);
        query = TestUtils.readQuery(args[1]);
        iterations = Integer.parseInt(args[2]);
      }
      Stopwatch timer = new Stopwatch().start();
      Connection c = DriverManager.getConnection ();
      if (prologue!=null) {
        c.loadPrologue(prologue);
      }
      PreparedStatement s = c.prepareStatement (query);
      TokenIterator root = s.executeQuery ();
      timer.stop();
      System.err.println("\nCompilation is DONE! "+timer.getElapsedTime()+"ms");
      
      timer.start();
      // With an iteration count of zero or less the body never runs, and only the timing line is
      // printed.
      for (int i=0; i< iterations; i++) {
        root.open ();
        PrintWriter pw = new PrintWriter (System.out);
        Serializer serial = new Serializer (root, pw);
        serial.process ();
        root.close ();
       }
      timer.stop();
      System.out.println("\nExecution is DONE! "+timer.getElapsedTime()+"ms");
    } catch (Exception e) {
      System.err.println("jykes! "+e);
      e.printStackTrace();
    }
    
  }
}
