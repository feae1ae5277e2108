package com.bea.xquery.runtime.util;

import com.bea.xquery.tokens.Token;

/**
 * Tokens kept in order, to be read again and again (through iterators.MaterializedTokenStream).
 * The same token objects come out on every read.
 */
public class TokenBuffer
{
  public void add(Token t)
  {
    if (m_size == m_tokens.length) {
      Token[] tokens = new Token[m_size * 2];
      System.arraycopy(m_tokens, 0, tokens, 0, m_size);
      m_tokens = tokens;
    }
    m_tokens[m_size++] = t;
  }

  public Token get(int i)
  {
    return m_tokens[i];
  }

  public int size()
  {
    return m_size;
  }

  private Token[] m_tokens = new Token[16];
  private int m_size;
}
