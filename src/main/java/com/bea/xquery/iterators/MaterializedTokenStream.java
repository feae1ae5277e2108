package com.bea.xquery.iterators;

import com.bea.xquery.exceptions.XQRLException;
import com.bea.xquery.runtime.util.TokenBuffer;
import com.bea.xquery.tokens.Token;
import com.bea.xquery.xdbc.iterators.TokenIterator;

/**
 * The tokens of a source kept in a buffer, to be read any number of times by independent
 * iterators. Every read gives the same token objects, so node identity holds across reads.
 * The source must be open; it is never opened or closed here.
 */
public class MaterializedTokenStream
{
  /**
   * Eager: reads the whole source now. Lazy: reads it as the iterators need its tokens.
   */
  public MaterializedTokenStream(TokenIterator source, boolean eager) throws XQRLException
  {
    m_buffer = new TokenBuffer();
    m_source = source;
    if (eager) {
      while (fill()) ;
    }
  }

  public MaterializedTokenStream(TokenBuffer buffer)
  {
    m_buffer = buffer;
  }

  /**
   * A new iterator on the tokens, not yet opened. It can be opened again after close().
   */
  public TokenIterator createIterator()
  {
    return new Reader();
  }

  /**
   * Adds the next token of the source to the buffer; false at the end of the source.
   */
  private synchronized boolean fill() throws XQRLException
  {
    Token t = m_source == null ? null : m_source.next();
    if (t == null) {
      m_source = null;
      return false;
    }
    m_buffer.add(t);
    return true;
  }

  private final class Reader extends GenericIterator
  {
    Reader()
    {
      super(null, null);
    }

    protected void init()
    {
      m_pos = 0;
    }

    protected Token fetchNext() throws XQRLException
    {
      if (m_pos < m_buffer.size() || fill()) return m_buffer.get(m_pos++);
      return null;
    }

    private int m_pos;
  }

  private final TokenBuffer m_buffer;
  private TokenIterator m_source;
}
