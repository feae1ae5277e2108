/*
 * Wraps one XQuery string for the web demo: it prepares the query on one static connection shared
 * by all instances, binds external variables, runs the query, and turns the results, the static
 * type and that type's schema into strings. setQuery clears all per-query state. prepareQuery
 * prepares the statement lazily and only once per query, so validate, the bind setters and execute
 * all share one PreparedStatement. execute must come before getResults, getQueryType and
 * getSchema. A complex variable may only name a dataset listed by FixedData; that list is loaded
 * once into a static set.
 */
package com.bea.xquery.webdemo;

import com.bea.xquery.XQRL;
import com.bea.xquery.exceptions.XQRLException;
import com.bea.xquery.exceptions.XQRLSystemException;
import com.bea.xquery.iterators.MaterializedTokenStream;
import com.bea.xquery.runtime.util.TokenBuffer;
import com.bea.xquery.types.XQueryType;
import com.bea.xquery.util.HashFactory;
import com.bea.xquery.xdbc.Connection;
import com.bea.xquery.xdbc.DriverManager;
import com.bea.xquery.xdbc.PreparedStatement;
import com.bea.xquery.xdbc.iterators.TokenIterator;
import com.bea.xquery.xdbc.util.Serializer;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Set;

public class WebQuery {

  protected String query = null;
  protected boolean validated = false;
  protected boolean prepared = false;
  protected boolean executed = false;

  /**
   * compilation_time is measured around executeQuery in execute(), and execution_time around
   * result serialization in getResults(); both stay -1 until measured.
   */
  protected long compilation_time = -1;
  protected long execution_time = -1;

  protected static Connection conn = null;
  protected PreparedStatement statement = null;
  protected TokenIterator root = null;

  protected static Set datasets = null;

  // Initialize connection once for all demo instances
  static {
    // Set before the connection is obtained.
    XQRL.DOCUMENT_RESTRICTION = "com/bea/xquery/webdemo/data";
    try {
      conn = DriverManager.getConnection();
    } catch (XQRLException e) {
      // On failure conn stays null; every later prepare then fails, and prepareQuery(String) wraps
      // that failure in a WebQueryException.
      System.err.println("Failed to create static connection object!!");
      e.printStackTrace();
    }
  }


  // remove any prior state on query to reflect a new one
  public void setQuery(String query_string) {
    query = query_string;
    validated = false;
    prepared = false;
    executed = false;
    // Dropping the statement also drops any variables bound to it, so values must be bound again
    // after each setQuery.
    statement = null;
    root = null;
    execution_time = compilation_time = -1;
  }

  public String getQuery() {
    return query;
  }
  
  public void validate() throws WebQueryException {
    if (validated)
      return;

    // Validation means preparing the statement: a query that does not compile throws here, and a
    // second call does nothing because prepareQuery returns once prepared.
    prepareQuery();
  }

  public Set getBindVariables() throws WebQueryException, XQRLException {
    prepareQuery();

    Set set = null;
    try {
      set = statement.getExternalVariableNames();
    } catch (XQRLSystemException e) {
      throw new WebQueryException("Exception determining external variables: "
            + e.getMessage(), e, this);
    }

    // A statement that reports no variables as null is turned into an empty set, so callers can
    // always call size().
    if (set == null)
      set = HashFactory.createSet();

    return set;
  }

  public void setString(String varname, String value)
        throws WebQueryException {
    // Each setter prepares first, so variables can be bound before execute() is called.
    prepareQuery();
    try {
    statement.setString(varname, value);
    } catch (XQRLException e) {
      throw new WebQueryException("Exception binding String: " + e.getMessage(), e, this);
    }
  }

  public void setInteger(String varname, int value)
        throws WebQueryException {
    prepareQuery();
    try {
      statement.setInteger(varname, value);
    } catch (XQRLException e) {
      throw new WebQueryException("Exception binding integer: "+e.getMessage(), e, this);
    }
  }

  public void setDouble(String varname, double value)
        throws WebQueryException {
    prepareQuery();
    try {
      statement.setDouble(varname, value);
    } catch (XQRLException e) {
      throw new WebQueryException("Exception binding double: "+e.getMessage(), e, this);
    }
  }

  public void setComplex(String varname, String value)
        throws WebQueryException {
    prepareQuery();

    // ensure that the parameter refers to a valid doc
    loadDatasets();
    // The value must match a listed dataset filename exactly; only such names are spliced into the
    // document() query text. For example, "sample.xml" becomes the query document("sample.xml").
    if (datasets.contains(value)) {
      try {
        // prepare document() query
        PreparedStatement local_statement = prepareQuery("document(\""+value+"\")");
        // execute it and feed results in
        TokenIterator local_root = local_statement.executeQuery();
        local_root.open();
        try {
          // The variable's type is set to any element before its value is bound.
          statement.setVariableType(varname, XQueryType.ANYELEMENT);
          statement.setComplex(varname, local_root);
        } finally {
          // The document's iterator is closed right after binding, whether or not binding
          // succeeded.
          local_root.close();
        }
      } catch (Exception e) {
        throw new WebQueryException("Exception preparing internal document(): "+e.getMessage(), e, this);
      }
    } else
      throw new WebQueryException("Illegal value for complex variable (must be one of preset dataset URIs)");
  }

  public void execute() throws WebQueryException {
    // Prepares the query if needed; calling execute again runs the same prepared statement again.
    validate();
    try {
      long start_time = System.currentTimeMillis();
      root = statement.executeQuery();
      compilation_time = System.currentTimeMillis() - start_time;
    } catch (Exception e) {
      throw new WebQueryException("Exception executing query: "+e.getMessage(), e, this);
    }

    executed = true;
  }

  public String getResults() throws WebQueryException {
    // getResults needs execute() first, since root is only set there.
    if (!executed)
      throw new WebQueryException("Attempted to get results of unexecuted WebQuery");

    long start_time = System.currentTimeMillis();

    String results = serializeIterator(root);

    execution_time = System.currentTimeMillis() - start_time;
    return results;
  }

  public long getCompilationTime() {
    return compilation_time;
  }

  public long getExecutionTime() {
    return execution_time;
  }

  public String getQueryType() throws WebQueryException {
    // Both the statement and a completed execute are required; a query that was only prepared is
    // rejected.
    if (statement != null && executed) {
      try {
        return statement.getXQueryType().toString();
      } catch (XQRLException e) {
        throw new WebQueryException("Exception requesting XQueryType: "+e.getMessage(), e, this);
      }
    } else
      throw new WebQueryException("Must execute() WebQuery before requesting QueryType");
  }

  public String getSchema() throws WebQueryException {
    if (statement != null && executed) {
      try {
        // The schema arrives as a token buffer and is serialized the same way as the query
        // results.
        TokenBuffer schema_buf = statement.getXQueryType().toSchema();
        MaterializedTokenStream schema_mat = new MaterializedTokenStream(schema_buf);
        TokenIterator iter = schema_mat.createIterator();
        return serializeIterator(iter);
      } catch (XQRLException e) {
          throw new WebQueryException(
                "Exception requesting query Schema: "+e.getMessage(),
                e,
                this);
      } catch (ClassCastException e) {
          throw new WebQueryException(
            "Still haven't fixed that schema-serialization bug!" +
            e.getMessage(),
            e,
            this);
      }
    } else
      throw new WebQueryException("Must execute() WebQuery before requesting Schema");
  }

  protected void prepareQuery()
        throws WebQueryException {
    if (prepared)
      return;

    statement = prepareQuery(query);
    prepared = true;
  }

  /**
   * Used both for the user's query and for the internal document() query in setComplex; any
   * exception from the connection, including one caused by a null conn, becomes a
   * WebQueryException.
   */
  protected PreparedStatement prepareQuery(String query_string)
        throws WebQueryException {
    PreparedStatement stmt = null;
    try {
      stmt = conn.prepareStatement(query_string);
    } catch (Exception e) {
      throw new WebQueryException("Exception preparing query: "+e.getMessage(), e, this);
    }
    return stmt;
  }

  /**
   * Opens the iterator, writes every token to a StringWriter and closes the iterator.
   */
  protected String serializeIterator(TokenIterator iter) throws WebQueryException {
    StringWriter writer = null;
    try {
      iter.open();
      writer = new StringWriter();

      Serializer serial = new Serializer(iter, writer);
      try {
        serial.process();
      } catch (IOException e) {
        // should never get IOException with StringWriter
        e.printStackTrace();
        throw new Error("Bizarre error writing to StringWriter: "+e.getMessage());
      }
      iter.close();
    } catch (XQRLException e) {
      // close what the failure left open
      try { if (iter.isOpen()) iter.close(); } catch (XQRLException ignore) {}
      throw new WebQueryException("Exception during query serialization: "+e.getMessage(), e, this);
    }

    return writer.toString();
  }

  protected void loadDatasets() {
    // The dataset names are read only once per class; every instance then checks against the same
    // set.
    if (datasets != null)
      return;

    // filled before it is shared, so no other request sees it partly filled
    Set loaded = HashFactory.createSet();
    Enumeration uris = FixedData.getDatasetFilenames();
    while (uris.hasMoreElements())
      loaded.add(uris.nextElement());
    datasets = loaded;
  }
}
