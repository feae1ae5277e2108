package com.bea.xquery.tests;

import com.bea.xquery.xdbc.Connection;
import com.bea.xquery.xdbc.DriverManager;
import com.bea.xquery.xdbc.PreparedStatement;
import com.bea.xquery.xdbc.iterators.TokenIterator;
import com.bea.xquery.xdbc.util.Serializer;

import java.io.PrintWriter;

class CloneTest1 {
    public static final void main(String[] args) {
      try {
        String sbuf1 = new String("document(\"tests/test0/data/bib.xml\")/bib/book[@year=$y]");

        Connection c = DriverManager.getConnection();

        // Compile query 1

        PreparedStatement s1 = c.prepareStatement(sbuf1);
        s1.setInteger("$y", 1992); 
        TokenIterator root1 = s1.executeQuery();
        System.out.println("\nCompilation of s1 is DONE!");
        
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

        // $y is rebound only on the clone. The original keeps 1992, which the later re-run of
        // root1 checks.
        s2.setInteger("$y", 2000);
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
        
        // Execute and serialize result of query 1
        root1.open();     
        // This repeats the execution of the first query.
        // OK - serialize it
        pw = new PrintWriter(System.out);
        // root1 was reopened after the clone ran with 2000. Its output should still be the 1992
        // books, showing the clone's binding did not carry back to s1.
        serial = new Serializer(root1,pw);
        serial.process();
        root1.close();
        System.out.println("\nRe-execution of s1 is DONE!");
      }
      catch (Exception e) {
        System.err.println("jykes! "+e);
        e.printStackTrace();
      }
    }
  }
