package com.bea.xquery.zfilter.tests;

import com.bea.xquery.xdbc.iterators.TokenIterator;

public class BEAZFilterNonBooleanQuery extends BEAZFilterQuery {
  /**
   * Creates a new BEAZFilterNonBooleanQuery object.
   */
  public BEAZFilterNonBooleanQuery(String query) {
    super(query);
  }

  public void queryResults(TokenIterator results) {
    try {
      results.open();
      // Drains the stream so the whole result is produced; the items themselves are discarded. If
      // next() throws, close() is skipped.
      while (results.next() != null) {
        // no-op. just pulling out all results from the stream
      }
      results.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
