/*
 * Query whose results the binding buffers. The binding later passes them here together with a
 * writer, and the tokens are serialized under a heading that carries the query id.
 */
package com.bea.xquery.zfilter.tests;

import com.bea.xquery.xdbc.iterators.TokenIterator;
import com.bea.xquery.xdbc.util.Serializer;

import java.io.PrintWriter;

public class BEAZFilterQueryWithOutput extends BEAZFilterQuery {
  /**
   * Creates a new BEAZFilterQueryWithOutput object.
   */
  public BEAZFilterQueryWithOutput(String query) {
    super(query);
  }

  /**
   * Serializes the query results to the given writer.
   */
  public void queryResults(PrintWriter out, TokenIterator results) {
    // The heading separates the output of different queries, because one binding writes the
    // results of all its queries into one file.
    out.println("\n\nQuery " + m_queryId);

    try {
      results.open();
      // The Serializer writes the result tokens to out.
      Serializer serial = new Serializer(results, out);
      serial.process();
      results.close();
    } catch (Exception e) {
      // After a failure the iterator is not closed; the trace is printed and the next entry is
      // still written.
      e.printStackTrace();
    }
  }
}
