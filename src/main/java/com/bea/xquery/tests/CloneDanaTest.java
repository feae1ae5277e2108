/*
 * Reads an XQuery from the file named by args[0], prepares it, clones the statement and runs both
 * copies token by token to check that the clone yields the same stream. It then reopens the
 * original iterator to serialize the result to standard output. Two stopwatches time the
 * prepare-clone-compare phase and the serialization phase separately, and any exception, including
 * a mismatch, ends the run with a stack trace.
 */
package com.bea.xquery.tests;

import com.bea.xquery.tokens.Token;
import com.bea.xquery.xdbc.Connection;
import com.bea.xquery.xdbc.DriverManager;
import com.bea.xquery.xdbc.PreparedStatement;
import com.bea.xquery.xdbc.iterators.TokenIterator;
import com.bea.xquery.xdbc.util.Serializer;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.PrintWriter;

class CloneDanaTest {
    public static final void main(String[] args) {
      // timer1 covers preparing, cloning and the full comparison pass; timer2 covers only the
      // second pass that serializes the result.
      Stopwatch timer1 = new Stopwatch();
      Stopwatch timer2 = new Stopwatch();

      try {
        // Read query text from a file
        FileInputStream f = new FileInputStream(args[0]);
        // The buffer is sized from available() on the newly opened stream; the characters that one
        // read gives are the query text.
        int fsize = f.available();
        FileReader fr = new FileReader(f.getFD());
        BufferedReader in = new BufferedReader(fr);
        char[] cbuf = new char[fsize];
        // read returns the count of characters actually read, and fsize is reset to that count so
        // the String below holds only those characters.
        fsize = in.read(cbuf,0,fsize);
        in.close();
        String sbuf = new String(cbuf, 0, fsize);

        // Compile query 
        Connection c = DriverManager.getConnection();
        timer1.start();
        PreparedStatement s = c.prepareStatement(sbuf);
        TokenIterator root = s.executeQuery();
        // The clone is taken after the original has been executed, and each copy gets its own
        // iterator from its own executeQuery call.
        PreparedStatement s2 = s.cloneStatement();
        TokenIterator root2 = s2.executeQuery();

        root.open();
        root2.open();
        Token t1,t2;
        // Both iterators advance in step, one token each per pass, and the loop ends only when the
        // original stream returns null.
        do {
            t1 = root.next();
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
        root.close();
        root2.close();


        timer1.stop();
        System.out.println("\nCompilation is DONE!");
        
        // Execute and serialize result
        timer2.start();
        // The same iterator that was read to the end in the comparison is opened a second time, so
        // the serialized output depends on root supporting reopen after close.
        root.open();

        // OK - serialize it
        PrintWriter pw = new PrintWriter(System.out);
        Serializer serial = new Serializer(root,pw);
        serial.process();
        root.close();

        timer2.stop();
        System.out.println("\nExecution is DONE!");
        System.out.println("Compilation time: " +
                           timer1.getElapsedTime() +
                           "ms, execution time: " +
                           timer2.getElapsedTime() +
                           "ms");  
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
