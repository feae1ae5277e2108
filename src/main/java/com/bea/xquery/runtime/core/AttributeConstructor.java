/*
 * Streams one attribute as three tokens driven by m_state: the begin-attribute token, then a
 * single untyped value built from all parts, then the end-attribute token, then null. The parts
 * are evaluated only when the value token is fetched. init and deinit reset the state to 0, so a
 * reopened iterator starts again.
 */
package com.bea.xquery.runtime.core;

import com.bea.xquery.exceptions.XQRLException;
import com.bea.xquery.iterators.GenericIterator;
import com.bea.xquery.runtime.util.ItemList;
import com.bea.xquery.runtime.util.Values;
import com.bea.xquery.tokens.QNameToken;
import com.bea.xquery.tokens.Token;
import com.bea.xquery.tokens.TokenFactory;
import com.bea.xquery.xdbc.Context;
import com.bea.xquery.xdbc.iterators.TokenIterator;

/**
 * A new attribute: its value is the parts joined, the values of each part separated by spaces.
 */
public class AttributeConstructor extends GenericIterator
{
  public AttributeConstructor(Context context, QNameToken name, TokenIterator[] parts)
  {
    super(context, null);
    m_name = name;
    m_parts = parts;
  }

  protected void init()
  {
    m_state = 0;
  }

  protected Token fetchNext() throws XQRLException
  {
    if (m_state == 0) {
      m_state = 1;
      return TokenFactory.createBeginAttribute(m_name, null);
    }
    if (m_state == 1) {
      m_state = 2;
      StringBuffer sb = new StringBuffer();
      for (int i = 0; i < m_parts.length; i++) {
        ItemList l = ItemList.evaluate(m_parts[i]);
        // Spaces go only between items of one part, not between parts: parts giving (a, b) and (c)
        // produce "a bc".
        for (int j = 0; j < l.size(); j++) sb.append(j > 0 ? " " : "").append(l.atomize(j).toString());
      }
      return Values.untyped(sb.toString());
    }
    if (m_state == 2) {
      m_state = 3;
      return TokenFactory.createEndAttribute();
    }
    return null;
  }

  protected void deinit()
  {
    m_state = 0;
  }


  protected TokenIterator[] getInputs()
  {
    return m_parts;
  }

  private final QNameToken m_name;
  private final TokenIterator[] m_parts;
  private int m_state;
}
