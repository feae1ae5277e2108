/*
 * Runs an XQuery once and keeps its result as a materialized token stream, which toString
 * serializes as XML. XQuery(q) binds $this to a fresh iterator over that stored result and builds
 * a new instance from q. All instances prepare their statements on one lazily opened static
 * connection.
 */
package com.bea.xquery.trivialxdbc;

import com.bea.xquery.exceptions.XQRLException;
import com.bea.xquery.iterators.MaterializedTokenStream;
import com.bea.xquery.xdbc.Connection;
import com.bea.xquery.xdbc.DriverManager;
import com.bea.xquery.xdbc.PreparedStatement;
import com.bea.xquery.xdbc.iterators.TokenIterator;
import com.bea.xquery.xdbc.util.Serializer;

import java.io.StringWriter;

/**
 * The result of a query, kept: XQuery(q) runs q with $this bound to it.
 */
public class XMLDataImpl implements XMLData
{
  public XMLDataImpl(String query) throws XQRLException
  {
    this(query, null);
  }

  private XMLDataImpl(String query, XMLDataImpl self) throws XQRLException
  {
    PreparedStatement s = connection().prepareStatement(query);
    // Each call makes a new iterator, so one kept result can feed any number of follow-up queries.
    if (self != null) s.setComplex("$this", self.m_result.createIterator());
    TokenIterator root = s.executeQuery();
    root.open();
    try {
      // The tokens are copied out before close, so the result outlives the query's iterator.
      m_result = new MaterializedTokenStream(root, true);
    } finally {
      root.close();
    }
  }

  public XMLData XQuery(String query) throws XQRLException
  {
    return new XMLDataImpl(query, this);
  }

  public String toString()
  {
    StringWriter w = new StringWriter();
    try {
      TokenIterator it = m_result.createIterator();
      it.open();
      new Serializer(it, w).process();
      it.close();
    } catch (Exception e) {
      // A failure while serializing comes back as the exception's text instead of being thrown.
      return e.toString();
    }
    return w.toString();
  }

  /**
   * Synchronized, so concurrent first calls open only one connection.
   */
  private static synchronized Connection connection() throws XQRLException
  {
    if (s_connection == null) s_connection = DriverManager.getConnection();
    return s_connection;
  }

  private static Connection s_connection;
  private final MaterializedTokenStream m_result;
}
