package com.bea.xquery.xdbc;

import com.bea.xquery.exceptions.XQRLException;
import com.bea.xquery.exceptions.XQRLUserException;
import com.bea.xquery.util.HashFactory;

import java.util.Map;

/**
 * Gives connections: each new, over the built-in context or over a published connection's.
 */
public class DriverManager
{
  public static Connection getConnection() throws XQRLException
  {
    return new Connection(Context.getBuiltinContext());
  }

  /**
   * Makes a connection's prologue available by name to getConnection(name, true).
   */
  public static void publish(String name, Connection connection)
  {
    s_published.put(name, connection);
  }

  /**
   * A new connection that sees the prologue of the connection published under name (if
   * inherit), or of none.
   */
  public static Connection getConnection(String name, boolean inherit) throws XQRLException
  {
    Connection parent = (Connection)s_published.get(name);
    if (parent == null) throw new XQRLUserException(4108, name);
    return new Connection(inherit ? parent.getContext() : Context.getBuiltinContext());
  }

  private static final Map s_published = HashFactory.createSafeMap();
}
