/*
 * Yields the given tokens in array order, one per fetchNext, then null; init resets the position
 * so each open replays them from the start.
 */
package com.bea.xquery.runtime.core;

import com.bea.xquery.iterators.GenericIterator;
import com.bea.xquery.tokens.Token;
import com.bea.xquery.xdbc.Context;

/**
 * Fixed tokens.
 */
public class Constant extends GenericIterator
{
  public Constant(Context context, Token[] tokens)
  {
    super(context, null);
    m_tokens = tokens;
  }

  protected void init()
  {
    m_pos = 0;
  }

  protected Token fetchNext()
  {
    return m_pos < m_tokens.length ? m_tokens[m_pos++] : null;
  }

  private final Token[] m_tokens;
  private int m_pos;
}
