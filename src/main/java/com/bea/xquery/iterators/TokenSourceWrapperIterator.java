package com.bea.xquery.iterators;

import com.bea.xquery.exceptions.XQRLException;
import com.bea.xquery.exceptions.XQRLUserException;
import com.bea.xquery.tokens.Token;
import com.bea.xquery.xdbc.Context;
import com.bea.xquery.xdbc.iterators.TokenSource;

/**
 * The tokens of a program's TokenSource as an iterator. A RuntimeException of the source becomes
 * an XQRLUserException naming the iterator and the source, with the original as its cause.
 */
public class TokenSourceWrapperIterator extends GenericIterator
{
  public TokenSourceWrapperIterator(Context context, TokenSource source)
  {
    super(context, null);
    m_source = source;
  }

  protected void init() throws XQRLException
  {
    try {
      m_source.open();
    } catch (RuntimeException e) {
      throw error(e);
    }
  }

  protected Token fetchNext() throws XQRLException
  {
    try {
      return m_source.next();
    } catch (RuntimeException e) {
      throw error(e);
    }
  }

  protected void deinit() throws XQRLException
  {
    try {
      m_source.close();
    } catch (RuntimeException e) {
      throw error(e);
    }
  }

  private XQRLUserException error(RuntimeException e)
  {
    XQRLUserException x = new XQRLUserException(6520, getName(), getClass().getName(),
                                                m_source.getClass().getName() + ": " + e.getClass().getName());
    x.initCause(e);
    return x;
  }

  private final TokenSource m_source;
}
