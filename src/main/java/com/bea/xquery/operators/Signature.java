package com.bea.xquery.operators;

import com.bea.xquery.types.XQueryType;

/**
 * The declared types of an operator's arguments and result. An operator declared with one
 * argument of a starred type named "..." takes any number of arguments.
 */
public class Signature
{
  public Signature(XQueryType[] argumentTypes, XQueryType returnType, boolean variadic)
  {
    m_argumentTypes = argumentTypes;
    m_returnType = returnType;
    m_variadic = variadic;
  }

  public XQueryType getReturnType()
  {
    return m_returnType;
  }

  public int getArity()
  {
    return m_argumentTypes.length;
  }

  /**
   * Whether n arguments fit.
   */
  public boolean accepts(int n)
  {
    return m_variadic ? n >= m_argumentTypes.length - 1 : n == m_argumentTypes.length;
  }

  private final XQueryType[] m_argumentTypes;
  private final XQueryType m_returnType;
  private final boolean m_variadic;
}
