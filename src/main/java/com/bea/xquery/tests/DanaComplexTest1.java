/*
 * Chains two compiled queries: the first loads a bibliography document, and its result iterator is
 * bound as the external variable $x of a second path query that selects books whose year attribute
 * equals $y. The second statement is executed twice, with $y set to 1992 and then to 2000. Each
 * result is streamed through a Serializer to standard output.
 */
package com.bea.xquery.tests;

import com.bea.xquery.types.XQueryType;
import com.bea.xquery.xdbc.Connection;
import com.bea.xquery.xdbc.DriverManager;
import com.bea.xquery.xdbc.PreparedStatement;
import com.bea.xquery.xdbc.iterators.TokenIterator;
import com.bea.xquery.xdbc.util.Serializer;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Set;

class DanaComplexTest1 {
  
  public final static void main(String[] args) {
    try {
      String sbuf1 = new String("document(\"tests/test0/data/bib.xml\")");
      String sbuf2 = new String("$x/bib/book[@year=$y]");
      Connection c = DriverManager.getConnection ();
      
      PreparedStatement s1 = c.prepareStatement (sbuf1);
      TokenIterator root1 = s1.executeQuery ();
      System.out.println("\nCompilation of s1 is DONE!");

      PreparedStatement s2 = c.prepareStatement (sbuf2);
      // Prints the external variable names that the second statement reports, which come from $x
      // and $y in its text.
      Set freeVariables = s2.getExternalVariableNames();
      System.out.print("Free variables of s2: ");
      Iterator i = freeVariables.iterator();
      while (i.hasNext()) {
        System.out.println("  " + (String)i.next());
      }
     
      // The type of $x is declared before the first query's iterator is bound to it.
      s2.setVariableType("$x", XQueryType.DOCUMENT);      
      s2.setComplex("$x",root1);
      s2.setInteger("$y", 1992);
      TokenIterator root2 = s2.executeQuery ();
      System.out.println("\nCompilation of s2 is DONE!");

      root2.open ();
      PrintWriter pw = new PrintWriter (System.out);
      Serializer serial = new Serializer (root2, pw);
      serial.process ();
      root2.close ();
      System.out.println("\nExecution of s2 is DONE!");

      // Only $y is rebound, so the second run reuses the $x binding set earlier.
      s2.setInteger("$y", 2000);
      TokenIterator root21 = s2.executeQuery ();
      System.out.println("\nCompilation of s2 is DONE!");

      root21.open ();
      PrintWriter pw1 = new PrintWriter (System.out);
      Serializer serial1 = new Serializer (root21, pw1);
      serial1.process ();
      root21.close ();
      System.out.println("\nExecution of s2 is DONE!");


      
    } catch (Exception e) {
      System.err.println("jykes! "+e);
      e.printStackTrace();
    }
    
  }
}
