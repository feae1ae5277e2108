/*
 * Runs two queries over the same document bound as $bar, one a plain path and one wrapping that
 * path in an if whose condition is false, and prints each serialized result.
 */
package com.bea.xquery.tests;

import com.bea.xquery.types.XQueryType;
import com.bea.xquery.xdbc.Connection;
import com.bea.xquery.xdbc.DriverManager;
import com.bea.xquery.xdbc.PreparedStatement;
import com.bea.xquery.xdbc.iterators.TokenIterator;
import com.bea.xquery.xdbc.util.Serializer;

import java.io.PrintWriter;

class VassilisBug {
  public static final void main(String[] args) {

    String[] queries = {"$bar//dept[1]",
                        "if (1 eq 2) then $bar//employee[1] else $bar//dept[1]" };

    for (int i=0; i<queries.length; i++) {
      String query = queries[i];

      // Each query gets its own connection and a fresh document iterator, and a failure is printed
      // so the next query still runs.
      try {
        Connection c = DriverManager.getConnection();
        PreparedStatement s = c.prepareStatement(query);
        PreparedStatement s1    =
          c.prepareStatement("document(\"tests/test0/data/jdoe.xml\")");
        
        TokenIterator ti = s1.executeQuery();
        
        // Both queries contain $bar, so both receive the binding.
        if (query.matches(".*\\$bar.*")) {
          s.setVariableType("$bar",XQueryType.DOCUMENT);
          s.setComplex     ("$bar",ti);
        }
        
        System.err.println(query);
        TokenIterator root = s.executeQuery();
        root.open();
        PrintWriter pw = new PrintWriter(System.out);
        Serializer serial                 = new Serializer(root,pw);
        serial.process();
        root.close();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
}
