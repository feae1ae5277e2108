package com.bea.xquery.compiler;

import com.bea.xquery.exceptions.XQRLException;
import com.bea.xquery.runtime.core.FLWRIterator;
import com.bea.xquery.runtime.core.RTVariable;
import com.bea.xquery.types.XQueryType;
import com.bea.xquery.xdbc.Context;
import com.bea.xquery.xdbc.iterators.TokenIterator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * for/let clauses, an optional where and a return. The variables and their counters (the at
 * variables, null where there is none) are parallel lists; each variable's sequence may use the
 * variables before it.
 */
public class FLWRExpression extends Expression
{
  public FLWRExpression(Context context, List variables, List counters, Expression where, Expression ret)
  {
    super(context);
    m_variables = variables;
    m_counters = counters;
    m_where = where;
    m_return = ret;
  }

  /**
   * The ForLetVariables (live).
   */
  public List getFLWRVariables()
  {
    return m_variables;
  }

  /**
   * The at variables, parallel to getFLWRVariables() (live).
   */
  public List getCounters()
  {
    return m_counters;
  }

  public Expression getWhere()
  {
    return m_where;
  }

  public Expression getReturn()
  {
    return m_return;
  }

  public char getExpressionKind()
  {
    return '\u0003';
  }

  public List getChildren()
  {
    List l = new ArrayList();
    for (int i = 0; i < m_variables.size(); i++) l.add(((ForLetVariable)m_variables.get(i)).getSequence());
    if (m_where != null) l.add(m_where);
    if (m_return != null) l.add(m_return);
    return l;
  }

  protected void setChild(int i, Expression e)
  {
    if (i < m_variables.size()) ((ForLetVariable)m_variables.get(i)).setSequence(e);
    else if (i == m_variables.size() && m_where != null) m_where = e;
    else m_return = e;
  }

  protected Collection getBoundVariables()
  {
    List l = new ArrayList(m_variables);
    for (int i = 0; i < m_counters.size(); i++) if (m_counters.get(i) != null) l.add(m_counters.get(i));
    return l;
  }

  public boolean usesInsideLoop(Variable v)
  {
    List children = getChildren();
    boolean loop = false;
    for (int i = 0; i < children.size(); i++) {
      Expression c = (Expression)children.get(i);
      if (loop && c.usesVariable(v) || c.usesInsideLoop(v)) return true;
      loop |= i < m_variables.size() && ((ForLetVariable)m_variables.get(i)).getVariableKind() == Variable.FOR;
    }
    return false;
  }

  public XQueryType typecheck() throws XQRLException
  {
    for (int i = 0; i < m_variables.size(); i++) {
      ForLetVariable v = (ForLetVariable)m_variables.get(i);
      XQueryType t = v.getSequence().typecheck();
      v.setVariableType(v.getVariableKind() == Variable.FOR ? t.primeType() : t);
      if (m_counters.get(i) != null) ((Variable)m_counters.get(i)).setVariableType(XQueryType.INTEGER);
    }
    if (m_where != null) m_where.typecheck();
    if (m_return != null) m_return.typecheck();
    return m_type = computeType();
  }

  protected XQueryType computeType()
  {
    return XQueryType.starOf(m_return.getXQueryType().primeType());
  }

  public TokenIterator codeGen(Context context) throws XQRLException
  {
    return codeGen(context, FLWRIterator.FLWR);
  }

  TokenIterator codeGen(Context context, int mode) throws XQRLException
  {
    int n = m_variables.size();
    TokenIterator[] seqs = new TokenIterator[n];
    boolean[] isFor = new boolean[n];
    for (int i = 0; i < n; i++) {
      ForLetVariable v = (ForLetVariable)m_variables.get(i);
      seqs[i] = v.getSequence().codeGen(context);
      isFor[i] = v.getVariableKind() == Variable.FOR;
    }
    TokenIterator where = m_where == null ? null : m_where.codeGen(context);
    TokenIterator ret = m_return == null ? null : m_return.codeGen(context);
    RTVariable[][] refs = new RTVariable[n][], counters = new RTVariable[n][];
    for (int i = 0; i < n; i++) {
      refs[i] = ((Variable)m_variables.get(i)).takeRTVariables();
      Variable c = (Variable)m_counters.get(i);
      counters[i] = c == null ? new RTVariable[0] : c.takeRTVariables();
    }
    return new FLWRIterator(context, seqs, refs, counters, isFor, where, ret, mode);
  }

  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < m_variables.size(); i++) {
      ForLetVariable v = (ForLetVariable)m_variables.get(i);
      boolean isFor = v.getVariableKind() == Variable.FOR;
      sb.append(isFor ? "for " : "let ").append(v.getName());
      if (m_counters.get(i) != null) sb.append(" at ").append(m_counters.get(i));
      sb.append(isFor ? " in " : " := ").append(v.getSequence()).append(' ');
    }
    if (m_where != null) sb.append("where ").append(m_where).append(' ');
    return sb.append("return ").append(m_return).toString();
  }

  private final List m_variables;
  private final List m_counters;
  private Expression m_where;
  private Expression m_return;
}
