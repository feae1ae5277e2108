package com.bea.xquery.zfilter;

/**
 * A query given to ZFilter.setQueries.
 */
public interface ZFilterQuery
{
  public String getQueryString();
}
