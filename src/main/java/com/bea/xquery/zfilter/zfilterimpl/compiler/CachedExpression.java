package com.bea.xquery.zfilter.zfilterimpl.compiler;

import com.bea.xquery.compiler.Expression;
import com.bea.xquery.compiler.Variable;
import com.bea.xquery.exceptions.XQRLException;
import com.bea.xquery.types.XQueryType;
import com.bea.xquery.xdbc.Context;
import com.bea.xquery.xdbc.iterators.TokenIterator;
import com.bea.xquery.xdbcimpl.XqueryStatement;
import com.bea.xquery.zfilter.zfilterimpl.runtime.CacheIterator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * An occurrence of a shared subexpression in one query (kind 12): its iterator reads the items
 * through the CacheManager, for the statement's bindings of the variables it reads.
 */
class CachedExpression extends Expression
{
  CachedExpression(Expression expression, Object shared, XqueryStatement statement)
  {
    super(expression.getContext());
    m_expression = expression;
    m_shared = shared;
    m_statement = statement;
  }

  public char getExpressionKind()
  {
    return '\u000c';
  }

  public List getChildren()
  {
    List l = new ArrayList();
    l.add(m_expression);
    return l;
  }

  protected void setChild(int i, Expression e)
  {
    m_expression = e;
  }

  public XQueryType getXQueryType()
  {
    return m_expression.getXQueryType();
  }

  protected XQueryType computeType()
  {
    return m_expression.getXQueryType();
  }

  public TokenIterator codeGen(Context context) throws XQRLException
  {
    Collection vars = m_expression.getFreeVariables();
    String[] names = new String[vars.size()];
    int n = 0;
    for (Iterator i = vars.iterator(); i.hasNext(); ) names[n++] = ((Variable)i.next()).getName();
    return new CacheIterator(context, m_expression.codeGen(context), m_shared, m_statement, names);
  }

  public String toString()
  {
    return m_expression.toString();
  }

  private Expression m_expression;
  private final Object m_shared;
  private final XqueryStatement m_statement;
}
