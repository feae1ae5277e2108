/*
 * Base query type used by the driver: it holds the query text, an optional description and a
 * numeric id that stays -1 until setQueryId is called. Its queryResults ignores the result
 * iterator; the subclasses override it to drain or serialize results.
 */
package com.bea.xquery.zfilter.tests;

import com.bea.xquery.xdbc.iterators.TokenIterator;
import com.bea.xquery.zfilter.ZFilterQuery;

public class BEAZFilterQuery implements ZFilterQuery {
  protected String m_query = null;
  protected String m_description = null;
  protected int m_queryId = -1;

  public BEAZFilterQuery(String query) {
    m_query = query;
  }

  public String getQueryString() {
    return m_query;
  }

  public void setDescription(String s) {
    m_description = s;
  }

  public String getDescription() {
    return m_description;
  }

  /**
   * The iterator is never opened here.
   */
  public void queryResults(TokenIterator results) {
    // no op
  }

  public void setQueryId(int id) {
    m_queryId = id;
  }

  public int getQueryId() {
    return m_queryId;
  }
}
