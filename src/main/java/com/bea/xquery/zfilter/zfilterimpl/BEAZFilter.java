package com.bea.xquery.zfilter.zfilterimpl;

import com.bea.xquery.exceptions.XQRLException;
import com.bea.xquery.iterators.MaterializedTokenStream;
import com.bea.xquery.tokens.BooleanToken;
import com.bea.xquery.tokens.Token;
import com.bea.xquery.xdbc.Connection;
import com.bea.xquery.xdbc.DriverManager;
import com.bea.xquery.xdbc.iterators.TokenIterator;
import com.bea.xquery.zfilter.Binding;
import com.bea.xquery.zfilter.ZFilter;
import com.bea.xquery.zfilter.ZFilterQuery;
import com.bea.xquery.zfilter.zfilterimpl.compiler.MultiQueryPlan;
import com.bea.xquery.zfilter.zfilterimpl.xdbcimpl.ZFilterPreparedStatement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The filter: a statement per query on one connection, run in turn over each binding. With
 * sharing, the queries are compiled into one MultiQueryPlan, so that what they have in common is
 * evaluated once per binding.
 */
public class BEAZFilter implements ZFilter
{
  public BEAZFilter()
  {
    try {
      m_connection = DriverManager.getConnection();
    } catch (XQRLException e) {
      throw new IllegalStateException(e.getMessage());
    }
  }

  private BEAZFilter(BEAZFilter original)
  {
    m_connection = original.m_connection;
    m_sharing = original.m_sharing;
  }

  public void loadProlog(String prolog) throws XQRLException
  {
    m_connection.loadPrologue(prolog);
  }

  public synchronized void setQueries(Set queries) throws XQRLException
  {
    MultiQueryPlan plan = m_sharing ? new MultiQueryPlan() : null;
    List list = new ArrayList(queries), statements = new ArrayList();
    for (int i = 0; i < list.size(); i++) {
      ZFilterPreparedStatement s =
        new ZFilterPreparedStatement(m_connection, ((ZFilterQuery)list.get(i)).getQueryString());
      if (plan != null) s.compileQuery(plan);
      else s.compileQuery();
      statements.add(s);
    }
    m_querySet = queries;
    m_queries = list;
    m_statements = statements;
  }

  /**
   * A query matches unless its result is empty or begins with false. Its results are kept, so the
   * binding can read them after process returns.
   */
  public synchronized void process(Binding binding) throws XQRLException
  {
    for (int i = 0; i < m_statements.size(); i++) {
      ZFilterQuery query = (ZFilterQuery)m_queries.get(i);
      ZFilterPreparedStatement s = (ZFilterPreparedStatement)m_statements.get(i);
      try {
        for (Iterator v = binding.entrySet().iterator(); v.hasNext(); ) {
          Map.Entry e = (Map.Entry)v.next();
          s.setComplex((String)e.getKey(), (TokenIterator)e.getValue());
        }
        TokenIterator root = s.executeQuery();
        root.open();
        Token first = root.peekNext();
        MaterializedTokenStream results = null;
        if (first != null && !(first instanceof BooleanToken && !((BooleanToken)first).getValue()))
          results = new MaterializedTokenStream(root, true);
        root.close();
        if (results != null) binding.queryResults(query, results.createIterator());
      } catch (Throwable t) {
        binding.exceptionOccured(query, t);
      }
    }
  }

  /**
   * From now on ZFilterConnection.getConnection() gives clones of this filter.
   */
  public void enableCloning()
  {
    m_cloning = true;
  }

  boolean isCloningEnabled()
  {
    return m_cloning;
  }

  /**
   * A filter over the same connection (the prolog) with its own statements for the same queries.
   */
  BEAZFilter cloneFilter()
  {
    BEAZFilter clone = new BEAZFilter(this);
    try {
      if (m_querySet != null) clone.setQueries(m_querySet);
    } catch (XQRLException e) {
      throw new IllegalStateException(e.getMessage());
    }
    return clone;
  }

  /**
   * Compiles the queries into one plan, sharing their common subexpressions.
   */
  public void setSharing() throws XQRLException
  {
    m_sharing = true;
    if (m_querySet != null) setQueries(m_querySet);
  }

  /**
   * Compiles each query on its own.
   */
  public void clearSharing() throws XQRLException
  {
    m_sharing = false;
    if (m_querySet != null) setQueries(m_querySet);
  }

  public Connection getConnection()
  {
    return m_connection;
  }

  private final Connection m_connection;
  private boolean m_sharing;
  private boolean m_cloning;
  private Set m_querySet;
  private List m_queries = new ArrayList();
  private List m_statements = new ArrayList();
}
