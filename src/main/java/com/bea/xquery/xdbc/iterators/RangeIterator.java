package com.bea.xquery.xdbc.iterators;

import com.bea.xquery.exceptions.XQRLException;
import com.bea.xquery.iterators.GenericIterator;
import com.bea.xquery.tokens.Token;

/**
 * One item of an open source per open(): a whole node (its begin token to the matching end
 * token) or a single token. The source is neither opened nor closed here; close() skips what
 * is left of the item.
 */
public class RangeIterator extends GenericIterator
{
  public RangeIterator(TokenIterator source)
  {
    super(null, null);
    m_source = source;
  }

  protected void init()
  {
    m_depth = -1;
  }

  protected Token fetchNext() throws XQRLException
  {
    if (m_depth == 0) return null;
    Token t = m_source.next();
    if (t == null) {
      m_depth = 0;
      return null;
    }
    int k = t.getKind();
    if (m_depth < 0) m_depth = 0;
    if (k == Token.Kind.BEGIN_ELEMENT || k == Token.Kind.BEGIN_ATTRIBUTE || k == Token.Kind.BEGIN_DOCUMENT) m_depth++;
    else if (k == Token.Kind.END_ELEMENT || k == Token.Kind.END_ATTRIBUTE || k == Token.Kind.END_DOCUMENT) m_depth--;
    return t;
  }

  protected void deinit() throws XQRLException
  {
    while (fetchNext() != null) ;
  }

  private final TokenIterator m_source;
  private int m_depth;
}
