/*
 * Feeds the result of loading bib.xml to a second statement as its current node, where an element
 * constructor wraps the relative path bib in a result element. Only the second iterator is opened
 * and serialized, so evaluating it drives the first.
 */
package com.bea.xquery.tests;

import com.bea.xquery.types.XQueryType;
import com.bea.xquery.xdbc.Connection;
import com.bea.xquery.xdbc.DriverManager;
import com.bea.xquery.xdbc.PreparedStatement;
import com.bea.xquery.xdbc.iterators.TokenIterator;
import com.bea.xquery.xdbc.util.Serializer;

import java.io.PrintWriter;

class CurrentNodeTestBug {
    public static final void main(String[] args) {
      try {
        String sbuf1 = "document('tests/test0/data/bib.xml')";
        String sbuf2 = "<result>{bib}</result>";

        Connection c = DriverManager.getConnection();
        PreparedStatement s1 = c.prepareStatement(sbuf1);
        PreparedStatement s2 = c.prepareStatement(sbuf2);

        // Set input for S1: no current node
        // Get input for S2: current node = result of s1

        TokenIterator root1 = s1.executeQuery();
        // The type is declared and the current node is set before executeQuery, the same order
        // used for chained statements elsewhere.
        s2.setCurrentNodeType(XQueryType.NODE);
        s2.setCurrentNode(root1);
        TokenIterator root2 = s2.executeQuery();
        // The message speaks of three queries, but only two statements are prepared in this run.
        System.out.println("\nCompilation for all three queries is DONE!");
        root2.open();     
        PrintWriter pw = new PrintWriter(System.out);
        Serializer serial = new Serializer(root2,pw);
        serial.process();
        root2.close();
        System.out.println("\nExecution is DONE!");
       
      }
      catch (Exception e) {
        System.err.println("jykes! "+e);
        e.printStackTrace();
      }
    }
  }
