/*
 * Prepares a bib.xml query filtered by the external variable $y, clones it, and binds 1992 on both
 * copies. It then checks token by token that both give the same stream. Afterwards it rebinds the
 * clone to 2000 and reopens its existing iterator, then reruns the original to see whether the
 * clone's rebinding affected it. The order of calls matters: both iterators are obtained before
 * any open, and the second bindings are set after executeQuery has already returned the iterators.
 */
package com.bea.xquery.tests;

import com.bea.xquery.tokens.Token;
import com.bea.xquery.xdbc.Connection;
import com.bea.xquery.xdbc.DriverManager;
import com.bea.xquery.xdbc.PreparedStatement;
import com.bea.xquery.xdbc.iterators.TokenIterator;
import com.bea.xquery.xdbc.util.Serializer;

import java.io.PrintWriter;

class CloneTest3 {
    public static final void main(String[] args) {
      try {
        String sbuf1 = new String("document(\"tests/test0/data/bib.xml\")/bib/book[@year=$y]");

        Connection c = DriverManager.getConnection();

        // Compile query 1

        PreparedStatement s1 = c.prepareStatement(sbuf1);
        s1.setInteger("$y", 1992); 
        TokenIterator root1 = s1.executeQuery();

        // The clone is taken after s1.executeQuery but before root1 is opened, so nothing has been
        // evaluated yet.
        PreparedStatement s2 = s1.cloneStatement();
        System.out.println("\nCloning of s1 is DONE!");
        
        // Binding the same value on the clone means any difference in the comparison below comes
        // from the cloning itself, not from the data.
        s2.setInteger("$y", 1992);
        TokenIterator root2 = s2.executeQuery();
        System.out.println("\nCompilation of s1 is DONE!");

        // Check that the two queries produce the same tokens
        root1.open();
        root2.open();
        Token t1,t2;
        do {
            t1 = root1.next();
            t2 = root2.next();
            if (t1 == null) {
                // End of token stream - done
                if (t2 != null) {
                    throw new Exception("Streams not identical.");
                }
                break;
            } else if (Token.Kind.isSimple(t1) && !(Token.Kind.isSimple(t2) && t1.equals(t2))) {
                throw new Exception("Tokens not identical.");
            }
        } while (true);
        root1.close();
        root2.close();

        // Execute and serialize result of query 1
        root1.open();
        // OK - serialize it
        PrintWriter pw = new PrintWriter(System.out);
        Serializer serial = new Serializer(root1,pw);
        serial.process();
        root1.close();
        System.out.println("\nExecution of s1(1992) is DONE!");
        
        // The new value is set after root2 was obtained, and no new executeQuery call follows, so
        // the reopened root2 is what shows whether a later binding is seen.
        s2.setInteger("$y", 2000);
        root2.open();
        // OK - serialize it
        pw = new PrintWriter(System.out);
        serial = new Serializer(root2,pw);
        serial.process();
        root2.close();
        System.out.println("\nExecution of s2(2000) is DONE!");

        // Execute and serialize result of query 1   
        root1.open();     
        // This repeats the execution of the first query.
        // OK - serialize it
        pw = new PrintWriter(System.out);
        serial = new Serializer(root1,pw);
        serial.process();
        root1.close();
        System.out.println("\nRe-execution of s1(1992) is DONE!");
      }
      catch (Exception e) {
        System.err.println("jykes! "+e);
        e.printStackTrace();
      }
    }
  }
