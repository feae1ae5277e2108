package com.bea.xquery.compiler;

import com.bea.xquery.exceptions.XQRLException;
import com.bea.xquery.runtime.core.SortIterator;
import com.bea.xquery.types.XQueryType;
import com.bea.xquery.xdbc.Context;
import com.bea.xquery.xdbc.iterators.TokenIterator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * e sortby (key1 [ascending|descending], ...): the items of e (the sequence of the variable,
 * which is the context item of the keys), ordered by the keys.
 */
public class SortExpression extends Expression
{
  /**
   * @param orders Boolean.TRUE for ascending, parallel to keys
   */
  public SortExpression(Context context, ForLetVariable var, List keys, List orders)
  {
    super(context);
    m_var = var;
    m_keys = keys;
    m_orders = orders;
  }

  public ForLetVariable getVariable()
  {
    return m_var;
  }

  public Expression getSortedSequence()
  {
    return m_var.getSequence();
  }

  public Expression getSequence()
  {
    return m_var.getSequence();
  }

  public void setSequence(Expression e)
  {
    m_var.setSequence(e);
  }

  /**
   * The keys (live).
   */
  public List getSortingFunctions()
  {
    return m_keys;
  }

  /**
   * Boolean.TRUE (ascending) or FALSE per key (live).
   */
  public List getSortingOrder()
  {
    return m_orders;
  }

  public char getExpressionKind()
  {
    return '\n';
  }

  public List getChildren()
  {
    List l = new ArrayList();
    l.add(m_var.getSequence());
    l.addAll(m_keys);
    return l;
  }

  protected void setChild(int i, Expression e)
  {
    if (i == 0) m_var.setSequence(e);
    else m_keys.set(i - 1, e);
  }

  protected Collection getBoundVariables()
  {
    List l = new ArrayList();
    l.add(m_var);
    return l;
  }

  public boolean usesInsideLoop(Variable v)
  {
    for (int i = 0; i < m_keys.size(); i++)
      if (((Expression)m_keys.get(i)).usesVariable(v)) return true;
    return super.usesInsideLoop(v);
  }

  public XQueryType typecheck() throws XQRLException
  {
    m_var.setVariableType(m_var.getSequence().typecheck().primeType());
    for (int i = 0; i < m_keys.size(); i++) ((Expression)m_keys.get(i)).typecheck();
    return m_type = computeType();
  }

  protected XQueryType computeType()
  {
    return XQueryType.starOf(m_var.getSequence().getXQueryType().primeType());
  }

  public TokenIterator codeGen(Context context) throws XQRLException
  {
    TokenIterator seq = m_var.getSequence().codeGen(context);
    TokenIterator[] keys = codeGen(m_keys, context);
    boolean[] asc = new boolean[m_orders.size()];
    for (int i = 0; i < asc.length; i++) asc[i] = ((Boolean)m_orders.get(i)).booleanValue();
    return new SortIterator(context, seq, m_var.takeRTVariables(), keys, asc);
  }

  public String toString()
  {
    StringBuffer sb = new StringBuffer("(").append(m_var.getSequence()).append(") sortby (");
    for (int i = 0; i < m_keys.size(); i++) {
      sb.append(i > 0 ? ", " : "").append(m_keys.get(i));
      if (!((Boolean)m_orders.get(i)).booleanValue()) sb.append(" descending");
    }
    return sb.append(')').toString();
  }

  private final ForLetVariable m_var;
  private final List m_keys;
  private final List m_orders;
}
