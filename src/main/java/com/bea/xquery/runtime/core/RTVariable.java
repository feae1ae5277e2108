package com.bea.xquery.runtime.core;

import com.bea.xquery.exceptions.XQRLException;
import com.bea.xquery.exceptions.XQRLUserException;
import com.bea.xquery.runtime.util.ItemList;
import com.bea.xquery.xdbc.Context;

/**
 * One reference to a variable: gives the items that its binder set last.
 */
public class RTVariable extends ItemIterator
{
  public RTVariable(Context context, String name)
  {
    super(context, null);
    setName(name);
  }

  public void set(ItemList value)
  {
    set(value, 0, value.size());
  }

  public void set(ItemList value, int from, int to)
  {
    m_value = value;
    m_from = from;
    m_to = to;
  }

  public static void set(RTVariable[] refs, ItemList value, int from, int to)
  {
    for (int i = 0; i < refs.length; i++) refs[i].set(value, from, to);
  }

  /**
   * The bound items.
   */
  public ItemList getValue() throws XQRLException
  {
    if (m_value == null) throw new XQRLUserException(4103, getName());
    if (m_from == 0 && m_to == m_value.size()) return m_value;
    ItemList l = new ItemList(m_value.getBuffer());
    l.addAll(m_value, m_from, m_to);
    return l;
  }

  protected void init() throws XQRLException
  {
    if (m_value == null) throw new XQRLUserException(4103, getName());
    setResult(m_value, m_from, m_to);
  }

  private ItemList m_value;
  private int m_from;
  private int m_to;
}
