/*
 * Binds the result of a document query as the document-typed variable $x of a second statement,
 * then opens, serializes to standard output and closes the second result. The second query is a
 * conditional whose condition is the constant true(), so its then branch is always taken.
 */
package com.bea.xquery.tests;

import com.bea.xquery.types.XQueryType;
import com.bea.xquery.xdbc.Connection;
import com.bea.xquery.xdbc.DriverManager;
import com.bea.xquery.xdbc.PreparedStatement;
import com.bea.xquery.xdbc.iterators.TokenIterator;
import com.bea.xquery.xdbc.util.Serializer;

import java.io.PrintWriter;

class TestVassilisBug {

  public static final void main(String[] args) {
    try {
      String sbuf1 = new String("document(\"tests/test0/data/bib.xml\")");
      // With true() as the condition, only $x//bib/book supplies the result, and the wildcard path
      // in the else branch is never selected.
      String sbuf2 = new String("if(true()) then  ( $x//bib/book ) else ($x//*/book)");


      Connection c = DriverManager.getConnection();
      PreparedStatement s1 = c.prepareStatement(sbuf1);
      TokenIterator root1 = s1.executeQuery(); 
      
      
      System.out.println("\nCompilation of s1 is DONE!");
      
      PreparedStatement s2 = c.prepareStatement(sbuf2);
      s2.setVariableType("$x", XQueryType.DOCUMENT);
      // root1 is bound unopened, so the first statement's document reaches the second query only
      // through $x.
      s2.setComplex("$x", root1);
      TokenIterator root2 = s2.executeQuery(); 

      root2.open();
      
      PrintWriter pw = new PrintWriter(System.out); 
      Serializer serial = new Serializer(root2, pw);
      serial.process();
      
      root2.close();
      System.out.println("\nExecution of s2 is DONE!");

    } catch (Exception e) {
      System.err.println(new StringBuffer().append("jykes! ").append(e).toString());
      e.printStackTrace();
    }
  }
}
