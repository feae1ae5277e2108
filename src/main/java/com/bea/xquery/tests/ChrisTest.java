/*
 * Prepares, compiles and runs two statements in turn on one connection and writes each result to
 * standard output: first the comparison $value=15 with $value bound to 15, then $a+$b with 3 and
 * 4. Each statement follows the same order of calls: bind its variables, call compileQuery, call
 * executeQuery, then open the iterator, serialize it and close it.
 */
package com.bea.xquery.tests;

import com.bea.xquery.xdbc.Connection;
import com.bea.xquery.xdbc.DriverManager;
import com.bea.xquery.xdbc.PreparedStatement;
import com.bea.xquery.xdbc.iterators.TokenIterator;
import com.bea.xquery.xdbc.util.Serializer;

import java.io.PrintWriter;

class ChrisTest {
    public static final void main(String[] args) {
      try {
        Connection c = DriverManager.getConnection();
        PreparedStatement s1 = c.prepareStatement("$value=15");
        s1.setInteger("$value",15);
        // The variable is bound before compileQuery, which is called explicitly here even though
        // executeQuery follows at once.
        s1.compileQuery();
        TokenIterator root1 = s1.executeQuery();
        System.out.println("\nCompilation of s1 is DONE!");

        // Executing and serializing the first prepared statement
        root1.open();
        // The writer wraps System.out and is never closed, so closing it does not close standard
        // output before the second result is printed.
        PrintWriter pw1 = new PrintWriter(System.out);
        Serializer serial1 = new Serializer(root1,pw1);
        serial1.process();
        root1.close();
        System.out.println("\nExecution of s1 is DONE!");

        // The second statement comes from the same connection, after the first iterator has been
        // closed.
        PreparedStatement s2 = c.prepareStatement("$a+$b");
        s2.setInteger("$a",3);
        s2.setInteger("$b",4);
        s2.compileQuery();
        TokenIterator root2 = s2.executeQuery();
        System.out.println("\nCompilation of s2 is DONE!");

        // Executing and serializing the second prepared statement
        root2.open();
        PrintWriter pw2 = new PrintWriter(System.out);
        Serializer serial2 = new Serializer(root2,pw2);
        serial2.process();
        root2.close();
        System.out.println("\nExecution of s2 is DONE!");

       }
       catch (Exception e) {
           System.err.println("jykes! "+e);
           e.printStackTrace();
       }
    }
}
