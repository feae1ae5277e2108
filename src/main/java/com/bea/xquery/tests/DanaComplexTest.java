package com.bea.xquery.tests;

import com.bea.xquery.xdbc.Connection;
import com.bea.xquery.xdbc.DriverManager;
import com.bea.xquery.xdbc.PreparedStatement;
import com.bea.xquery.xdbc.iterators.TokenIterator;
import com.bea.xquery.xdbc.util.Serializer;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Set;

class DanaComplexTest {
    public static final void main(String[] args) {
      try {
        // Read query text from a file
        FileInputStream f = new FileInputStream(args[0]);
        // The buffer is sized from available() on the newly opened stream; the characters that one
        // read gives are the query text.
        int fsize = f.available();
        FileReader fr = new FileReader(f.getFD());
        BufferedReader in = new BufferedReader(fr);
        char[] cbuf = new char[fsize];
        fsize = in.read(cbuf,0,fsize);
        in.close();
        String sbuf = new String(cbuf, 0, fsize);

        // Compile query 
        Connection c = DriverManager.getConnection();
        PreparedStatement s = c.prepareStatement(sbuf);

        // The query file is expected to use $x, and the printed set shows which external variables
        // need a binding.
        Set freeVariables = s.getExternalVariableNames();
        System.out.print("Free variables: ");
        for(Iterator i = freeVariables.iterator(); i.hasNext();) {
                System.out.println("  " + (String)i.next());
        }
        s.setInteger("$x",3);
        TokenIterator root = s.executeQuery();
        System.out.println("\nCompilation is DONE!");
        
        // Execute and serialize result
        root.open();

        // OK - serialize it
        PrintWriter pw = new PrintWriter(System.out);
        Serializer serial = new Serializer(root,pw);
        serial.process();
        root.close();
        System.out.println("\nExecution is DONE!");
        
        // Execute with different value!
        s.setInteger("$x",5);
        // $x was rebound on the same statement and executeQuery is called again for a new
        // iterator; the first result used 3, this one uses 5.
        TokenIterator root1 = s.executeQuery();
        System.out.println("\nCompilation is DONE!");
        
        // Execute and serialize result
        root1.open();

        // OK - serialize it
        PrintWriter pw1 = new PrintWriter(System.out);
        Serializer serial1 = new Serializer(root1,pw1);
        serial1.process();
        root1.close();
        System.out.println("\nExecution is DONE!");
      }
      catch (Exception e) {
        System.err.println("jykes! "+e);
        e.printStackTrace();
      }
    }
  }
