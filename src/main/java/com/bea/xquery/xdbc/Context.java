package com.bea.xquery.xdbc;

import com.bea.xquery.types.XQueryTypeManager;

/**
 * What compiling and running a query needs: the type manager, and more as the engine grows.
 */
public class Context
{
  public Context()
  {
    this(new XQueryTypeManager());
  }

  public Context(XQueryTypeManager typeManager)
  {
    m_typeManager = typeManager;
  }

  public XQueryTypeManager getTypeManager()
  {
    return m_typeManager;
  }

  private final XQueryTypeManager m_typeManager;
}
