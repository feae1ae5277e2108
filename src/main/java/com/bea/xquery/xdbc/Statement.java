package com.bea.xquery.xdbc;

import com.bea.xquery.exceptions.XQRLException;
import com.bea.xquery.xdbc.iterators.TokenIterator;

/**
 * A statement of a connection that runs query texts.
 */
public interface Statement
{
  /**
   * Compiles the query and returns its unopened result.
   */
  TokenIterator executeQuery(String query) throws XQRLException;
}
