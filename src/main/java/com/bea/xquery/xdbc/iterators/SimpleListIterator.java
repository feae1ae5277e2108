package com.bea.xquery.xdbc.iterators;

import com.bea.xquery.iterators.GenericIterator;
import com.bea.xquery.tokens.Token;
import com.bea.xquery.tokens.TokenFactory;
import com.bea.xquery.xdbc.Context;

import java.util.List;

/**
 * The strings of a list as a sequence of string tokens; a null list is the empty sequence.
 */
public class SimpleListIterator extends GenericIterator
{
  public SimpleListIterator(Context context, List strings)
  {
    super(context, null);
    m_list = strings;
  }

  protected void init()
  {
    m_index = 0;
  }

  protected Token fetchNext()
  {
    if (m_list == null || m_index >= m_list.size()) return null;
    return TokenFactory.createString(String.valueOf(m_list.get(m_index++)));
  }

  private final List m_list;
  private int m_index;
}
