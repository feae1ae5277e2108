/*
 * Binds the query $y to 1992, runs it, then clones the statement and lists the clone's external
 * variable names before binding $y to 2000 on the clone and running it. Both results are
 * serialized to standard output, so the run shows whether the clone keeps its own binding and
 * still reports the free variable.
 */
package com.bea.xquery.tests;

import com.bea.xquery.runtime.core.QueryIterator;
import com.bea.xquery.xdbc.Connection;
import com.bea.xquery.xdbc.DriverManager;
import com.bea.xquery.xdbc.PreparedStatement;
import com.bea.xquery.xdbc.iterators.TokenIterator;
import com.bea.xquery.xdbc.util.Serializer;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Set;

class CloneTest2 {
    public static final void main(String[] args) {
      try {
        String sbuf1 = new String("$y");

        Connection c = DriverManager.getConnection();

        // Compile query 1

        PreparedStatement s1 = c.prepareStatement(sbuf1);
        // $y is the whole query, so the serialized result is the bound integer itself.
        s1.setInteger("$y", 1992); 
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

        // The names are read from the clone after s1 has been executed, so this shows which
        // external variables the copy still reports.
        Set freeVariables = s2.getExternalVariableNames();
        System.out.print("Free variables of s2: ");
        for(Iterator i = freeVariables.iterator(); i.hasNext();) {
                System.out.println("  " + (String)i.next());
        }
        // This binding applies only to s2. s1 keeps the value 1992 that was bound to it above.
        s2.setInteger("$y", 2000);

        // Execute and serialize result of query 2
        QueryIterator root2 = (QueryIterator)s2.executeQuery();
        root2.open();
        // OK - serialize it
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
