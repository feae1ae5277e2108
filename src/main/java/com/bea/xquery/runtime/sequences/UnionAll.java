package com.bea.xquery.runtime.sequences;

import com.bea.xquery.exceptions.XQRLException;
import com.bea.xquery.iterators.FirstOrderIterator;
import com.bea.xquery.tokens.Token;
import com.bea.xquery.xdbc.Context;
import com.bea.xquery.xdbc.iterators.TokenIterator;

/**
 * The concatenation of the sequences of its arguments, in order; no argument gives the empty
 * sequence.
 */
public class UnionAll extends FirstOrderIterator
{
  public UnionAll(Context context, TokenIterator[] args)
  {
    super(context, args);
  }

  protected void init()
  {
    m_current = 0;
  }

  protected Token fetchNext() throws XQRLException
  {
    for (; m_current < m_subIters.length; m_current++) {
      Token t = m_subIters[m_current].next();
      if (t != null) return t;
    }
    return null;
  }

  private int m_current;
}
