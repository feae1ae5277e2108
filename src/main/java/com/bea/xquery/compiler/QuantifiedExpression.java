package com.bea.xquery.compiler;

import com.bea.xquery.exceptions.XQRLException;
import com.bea.xquery.runtime.core.FLWRIterator;
import com.bea.xquery.types.XQueryType;
import com.bea.xquery.xdbc.Context;
import com.bea.xquery.xdbc.iterators.TokenIterator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * some/every $v in e, ... satisfies condition.
 */
public class QuantifiedExpression extends FLWRExpression
{
  public QuantifiedExpression(Context context, List variables, Expression condition, boolean every)
  {
    super(context, variables, nulls(variables.size()), condition, null);
    m_every = every;
  }

  private static List nulls(int n)
  {
    List l = new ArrayList();
    for (int i = 0; i < n; i++) l.add(null);
    return l;
  }

  /**
   * The ForLetVariables.
   */
  public Collection getVariables()
  {
    return getFLWRVariables();
  }

  public char getExpressionKind()
  {
    return '\t';
  }

  protected XQueryType computeType()
  {
    return XQueryType.BOOLEAN;
  }

  public TokenIterator codeGen(Context context) throws XQRLException
  {
    return codeGen(context, m_every ? FLWRIterator.EVERY : FLWRIterator.SOME);
  }

  public String toString()
  {
    StringBuffer sb = new StringBuffer(m_every ? "every " : "some ");
    List vars = getFLWRVariables();
    for (int i = 0; i < vars.size(); i++) {
      ForLetVariable v = (ForLetVariable)vars.get(i);
      sb.append(i > 0 ? ", " : "").append(v.getName()).append(" in ").append(v.getSequence());
    }
    return sb.append(" satisfies ").append(getWhere()).toString();
  }

  private final boolean m_every;
}
