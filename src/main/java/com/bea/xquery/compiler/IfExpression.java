package com.bea.xquery.compiler;

import com.bea.xquery.exceptions.XQRLException;
import com.bea.xquery.runtime.core.IfIterator;
import com.bea.xquery.types.XQueryType;
import com.bea.xquery.xdbc.Context;
import com.bea.xquery.xdbc.iterators.TokenIterator;

import java.util.Arrays;
import java.util.List;

/**
 * if (condition) then e1 else e2.
 */
public class IfExpression extends Expression
{
  public IfExpression(Context context, Expression condition, Expression thenExpr, Expression elseExpr)
  {
    super(context);
    m_exprs = new Expression[] {condition, thenExpr, elseExpr};
  }

  public char getExpressionKind()
  {
    return '\u0004';
  }

  public List getChildren()
  {
    return Arrays.asList((Object[])m_exprs.clone());
  }

  protected void setChild(int i, Expression e)
  {
    m_exprs[i] = e;
  }

  protected XQueryType computeType()
  {
    return XQueryType.alternateOf(m_exprs[1].getXQueryType(), m_exprs[2].getXQueryType());
  }

  public TokenIterator codeGen(Context context) throws XQRLException
  {
    return new IfIterator(context, m_exprs[0].codeGen(context), m_exprs[1].codeGen(context),
                          m_exprs[2].codeGen(context));
  }

  public String toString()
  {
    return "if (" + m_exprs[0] + ") then " + m_exprs[1] + " else " + m_exprs[2];
  }

  private final Expression[] m_exprs;
}
