/*
 * Prepares and executes a constant element query, turns the statement's type into schema tokens,
 * materializes them and serializes them to a string, which is then printed. The iterator created
 * from the materialized stream is opened before the Serializer processes it and closed afterwards.
 */
package com.bea.xquery.tests;

import com.bea.xquery.iterators.MaterializedTokenStream;
import com.bea.xquery.runtime.util.TokenBuffer;
import com.bea.xquery.xdbc.Connection;
import com.bea.xquery.xdbc.DriverManager;
import com.bea.xquery.xdbc.PreparedStatement;
import com.bea.xquery.xdbc.iterators.TokenIterator;
import com.bea.xquery.xdbc.util.Serializer;

import java.io.StringWriter;

class SerializeSchema {
  public static final void main(String[] args) {
    try {
      String query = "<foo>hello</foo>";
      Connection c = DriverManager.getConnection();
      PreparedStatement s = c.prepareStatement(query);
      // The result iterator is discarded; after executing, only the statement's type is used.
      s.executeQuery();
      
      // get a token buffer for the schema of the query
      TokenBuffer schema_buf = s.getXQueryType().toSchema();

      // take this token buffer and materialize it
      MaterializedTokenStream schema_mat = new MaterializedTokenStream(schema_buf);
      
      // print it
      TokenIterator iter = schema_mat.createIterator();
      
      StringWriter writer = new StringWriter();
      iter.open();
      Serializer serial = new Serializer(iter, writer);
      serial.process();
      iter.close();
      
      // The StringWriter holds all serialized output only after process and close have run.
      System. out.println(new StringBuffer().append("Schema of query: ").append(writer.toString()).toString());
    }
    catch (Exception e) {
      System. err.println("jykes! " + e);
      e.printStackTrace();              
    }
  }
}
