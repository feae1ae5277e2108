/*
 * Chains three prepared statements through the current node. The first loads bib.xml, the second
 * evaluates bib against the first's result, and the third evaluates book[1] against the second's.
 * Only the last iterator is opened and serialized, so the earlier ones are driven through it.
 */
package com.bea.xquery.tests;

import com.bea.xquery.types.XQueryType;
import com.bea.xquery.xdbc.Connection;
import com.bea.xquery.xdbc.DriverManager;
import com.bea.xquery.xdbc.PreparedStatement;
import com.bea.xquery.xdbc.iterators.TokenIterator;
import com.bea.xquery.xdbc.util.Serializer;

import java.io.PrintWriter;

class CurrentNodeTest {
    public static final void main(String[] args) {
      try {
        String sbuf1 = "document('tests/test0/data/bib.xml')";
        String sbuf2 = "bib";
        String sbuf3 = "book[1]";

        Connection c = DriverManager.getConnection();
        PreparedStatement s1 = c.prepareStatement(sbuf1);
        PreparedStatement s2 = c.prepareStatement(sbuf2);
        PreparedStatement s3 = c.prepareStatement(sbuf3);

        // Set input for S1: no current node
        // Get input for S2: current node = result of s1

        TokenIterator root1 = s1.executeQuery();

        // The current-node type is declared before the iterator is supplied and before
        // executeQuery.
        s2.setCurrentNodeType(XQueryType.NODE);
        s2.setCurrentNode(root1);
        TokenIterator root2 = s2.executeQuery();

        s3.setCurrentNodeType(XQueryType.NODE);
        // root2 is given to s3 unopened, so s3's iterator is the one that pulls tokens through
        // root2 and root1.
        s3.setCurrentNode(root2);
        TokenIterator root3 = s3.executeQuery();

        System.out.println("\nCompilation for all three queries is DONE!");
        // root3 is the only iterator opened or closed here; root1 and root2 are never opened
        // directly.
        root3.open();     
        PrintWriter pw = new PrintWriter(System.out);
        Serializer serial = new Serializer(root3,pw);
        serial.process();
        root3.close();
        System.out.println("\nExecution is DONE!");
       
      }
      catch (Exception e) {
        System.err.println("jykes! "+e);
        e.printStackTrace();
      }
    }
  }
