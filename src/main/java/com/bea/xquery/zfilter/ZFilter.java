package com.bea.xquery.zfilter;

import com.bea.xquery.exceptions.XQRLException;

import java.util.Set;

/**
 * A filter: a prolog and a set of queries, run over each binding given to process().
 */
public interface ZFilter
{
  /**
   * Adds the declarations of a prolog for the queries set from now on.
   */
  public void loadProlog(String prolog) throws XQRLException;

  /**
   * Replaces the queries by a set of ZFilterQuery, compiled now.
   */
  public void setQueries(Set queries) throws XQRLException;

  /**
   * Runs every query over the binding's variables; the binding gets each query whose result is
   * neither empty nor false, and each query that fails. Returns when all have run.
   */
  public void process(Binding binding) throws XQRLException;
}
