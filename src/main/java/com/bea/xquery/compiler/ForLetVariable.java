package com.bea.xquery.compiler;

import com.bea.xquery.xdbc.Context;

/**
 * A variable bound by for (kind 0: to each item of its sequence in turn) or let (kind 1: to
 * the whole sequence); paths and predicates bind the context item as a for variable $$dot.
 */
public class ForLetVariable extends Variable
{
  public ForLetVariable(Context context, Expression sequence, char kind)
  {
    this(context, "$v" + (++s_count), sequence, kind);
  }

  public ForLetVariable(Context context, String name, Expression sequence, char kind)
  {
    super(context, name, kind);
    m_sequence = sequence;
  }

  public Expression getSequence()
  {
    return m_sequence;
  }

  public void setSequence(Expression sequence)
  {
    m_sequence = sequence;
  }

  private Expression m_sequence;
  private static int s_count;
}
