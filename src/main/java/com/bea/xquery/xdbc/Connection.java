package com.bea.xquery.xdbc;

import com.bea.xquery.compiler.QueryParser;
import com.bea.xquery.exceptions.XQRLException;
import com.bea.xquery.util.HashFactory;
import com.bea.xquery.xdbcimpl.XqueryStatement;

import org.xml.sax.EntityResolver;

/**
 * A connection: the prologue (namespaces, functions, variable types) that its statements see,
 * and the entity resolver that validate() uses for schema locations.
 */
public class Connection
{
  Connection(Context parent)
  {
    m_context = new Context(parent);
  }

  public PreparedStatement prepareStatement(String query) throws XQRLException
  {
    return new XqueryStatement(this, query);
  }

  public Statement createStatement() throws XQRLException
  {
    return new XqueryStatement(this, null);
  }

  /**
   * Adds the declarations of a prolog for the statements prepared from now on.
   */
  public void loadPrologue(String prologue) throws XQRLException
  {
    new QueryParser(prologue, m_context, HashFactory.createMap()).parsePrologue();
  }

  public Context getContext()
  {
    return m_context;
  }

  public void setEntityResolver(EntityResolver resolver)
  {
    m_context.setEntityResolver(resolver);
  }

  private final Context m_context;
}
