package com.bea.xquery.zfilter;

import com.bea.xquery.xdbc.iterators.TokenIterator;

import java.util.Map;

/**
 * The input of ZFilter.process: variable names, with their $, mapped to TokenIterators; and the
 * callbacks that get the results, on the thread that called process.
 */
public interface Binding extends Map
{
  /**
   * A query matched. The results (unopened) stay readable after process returns.
   */
  public void queryResults(ZFilterQuery query, TokenIterator results);

  public void exceptionOccured(ZFilterQuery query, Throwable t);
}
