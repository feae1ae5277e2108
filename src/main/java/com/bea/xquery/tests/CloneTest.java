/*
 * Runs a path query over bib.xml that filters book elements by year, serializes its result, and
 * then clones the statement and serializes the clone's result as well. No variable is bound on
 * either statement before execution.
 */
package com.bea.xquery.tests;

import com.bea.xquery.xdbc.Connection;
import com.bea.xquery.xdbc.DriverManager;
import com.bea.xquery.xdbc.PreparedStatement;
import com.bea.xquery.xdbc.iterators.TokenIterator;
import com.bea.xquery.xdbc.util.Serializer;

import java.io.PrintWriter;

class CloneTest {
    public static final void main(String[] args) {
      try {
        String sbuf1 = new String("document(\"tests/test0/data/bib.xml\")/bib/book[@year=1992{--$y--}]");

        Connection c = DriverManager.getConnection();
        // Compile query 1
        PreparedStatement s1 = c.prepareStatement(sbuf1);
        // executeQuery only returns the iterator here; nothing is evaluated until open is called
        // below.
        TokenIterator root1 = s1.executeQuery();
        System.out.println("\nCompilation of s1 is DONE!");

        System.out.println("\nCompilation of s2 is DONE!");
        
        // Execute and serialize result of query 1
        root1.open();
        // OK - serialize it
        PrintWriter pw = new PrintWriter(System.out);
        Serializer serial = new Serializer(root1,pw);
        serial.process();
        root1.close();
        System.out.println("\nExecution of s1 is DONE!");

        // Clone first statement.
        PreparedStatement s2 = s1.cloneStatement();
        System.out.println("\nCloning of s1 is DONE!");

        // Execute and serialize result of query 2
        TokenIterator root2 = s2.executeQuery();
        root2.open();
        // OK - serialize it
        pw = new PrintWriter(System.out);
        serial = new Serializer(root2,pw);
        serial.process();
        root2.close();
        System.out.println("\nExecution of s2 is DONE!");
      }
      catch (Exception e) {
        System.err.println("jykes! "+e);
        e.printStackTrace();
      }
    }
  }
