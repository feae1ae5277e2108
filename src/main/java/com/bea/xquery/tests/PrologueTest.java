/*
 * Defines a function foo through the connection's prologue and then prepares a query on the same
 * connection that calls it. The result iterator is opened, serialized to standard output and
 * closed.
 */
package com.bea.xquery.tests;

import com.bea.xquery.xdbc.Connection;
import com.bea.xquery.xdbc.DriverManager;
import com.bea.xquery.xdbc.PreparedStatement;
import com.bea.xquery.xdbc.iterators.TokenIterator;
import com.bea.xquery.xdbc.util.Serializer;

import java.io.PrintWriter;

class PrologueTest {
  public static final void main(String[] args) {
    try {
      String sbuf1 = "define function foo() {1+1}";
      String sbuf2 = "foo()";

      Connection c = DriverManager.getConnection();
      // The prologue is loaded on c before the statement is prepared, so that foo() is defined for
      // the query.
      c.loadPrologue(sbuf1);
      PreparedStatement s = c.prepareStatement(sbuf2);
      TokenIterator root = s.executeQuery();

      System.out.println("\nCompilation is DONE!");
      // The iterator must be opened before the Serializer reads it, and it is closed afterwards.
      root.open();

      PrintWriter pw = new PrintWriter(System.out);
      Serializer serial = new Serializer(root, pw);
      serial.process();

      root.close();
      System.out.println("\nExecution is DONE!");
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
