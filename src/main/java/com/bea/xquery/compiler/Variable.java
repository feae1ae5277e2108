package com.bea.xquery.compiler;

import com.bea.xquery.runtime.core.RTVariable;
import com.bea.xquery.types.XQueryType;
import com.bea.xquery.xdbc.Context;
import com.bea.xquery.xdbc.iterators.TokenIterator;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * A variable; used as an expression it is a reference to itself (kind 11). Every reference
 * made by codeGen() is an RTVariable that the binder of the variable collects with
 * getRTVariables() and sets on each binding.
 */
public class Variable extends Expression
{
  public static final char FOR = '\0';
  public static final char LET = '\u0001';
  public static final char PARAMETER = '\u0002';
  public static final char EXTERNAL = '\u0004';

  public Variable(Context context, String name, char kind)
  {
    super(context);
    m_name = name;
    m_kind = kind;
  }

  public String getName()
  {
    return m_name;
  }

  public char getVariableKind()
  {
    return m_kind;
  }

  public char getExpressionKind()
  {
    return '\u000b';
  }

  public boolean usesVariable(Variable v)
  {
    return v == this;
  }

  public boolean usesInsideLoop(Variable v)
  {
    return false;
  }

  void addFreeVariables(Set s)
  {
    s.add(this);
  }

  public void setVariableType(XQueryType type)
  {
    m_varType = type;
  }

  public XQueryType getVariableType()
  {
    return m_varType == null ? XQueryType.ANYTYPE : m_varType;
  }

  protected XQueryType computeType()
  {
    return getVariableType();
  }

  public TokenIterator codeGen(Context context)
  {
    RTVariable rt = new RTVariable(context, m_name);
    m_rtVariables.add(rt);
    return rt;
  }

  /**
   * The references generated since the last reset.
   */
  public RTVariable[] getRTVariables()
  {
    return (RTVariable[])m_rtVariables.toArray(new RTVariable[m_rtVariables.size()]);
  }

  public void realResetRTVariables()
  {
    m_rtVariables = new ArrayList();
  }

  /**
   * The references generated since the last reset, and a reset.
   */
  public RTVariable[] takeRTVariables()
  {
    RTVariable[] rts = getRTVariables();
    realResetRTVariables();
    return rts;
  }

  public String toString()
  {
    return m_name;
  }

  private final String m_name;
  private final char m_kind;
  private XQueryType m_varType;
  private List m_rtVariables = new ArrayList();
}
