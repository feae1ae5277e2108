package com.bea.xquery.runtime.core;

import com.bea.xquery.exceptions.XQRLException;
import com.bea.xquery.iterators.FirstOrderIterator;
import com.bea.xquery.runtime.util.ItemList;
import com.bea.xquery.tokens.Token;
import com.bea.xquery.xdbc.Context;
import com.bea.xquery.xdbc.iterators.TokenIterator;

/**
 * An iterator that computes its result as a list of items, then gives their tokens. By
 * default init() reads the (open) arguments and takes evaluate() of them; a function that gives
 * one atomic value overrides compute().
 */
public abstract class ItemIterator extends FirstOrderIterator
{
  protected ItemIterator(Context context, TokenIterator[] args)
  {
    super(context, args);
  }

  protected void init() throws XQRLException
  {
    ItemList[] args = new ItemList[m_subIters.length];
    for (int i = 0; i < args.length; i++)
      args[i] = read(m_subIters[i]);
    setResult(evaluate(args));
  }

  protected ItemList evaluate(ItemList[] args) throws XQRLException
  {
    return ItemList.of(compute(args));
  }

  /**
   * The one value of the result, or null for none.
   */
  protected Token compute(ItemList[] args) throws XQRLException
  {
    return null;
  }

  protected void setResult(ItemList list)
  {
    setResult(list, 0, list.size());
  }

  protected void setResult(ItemList list, int from, int to)
  {
    m_list = list;
    m_item = from;
    m_to = to;
    m_pos = from < to ? list.start(from) : 0;
  }

  protected Token fetchNext() throws XQRLException
  {
    while (m_list != null && m_item < m_to) {
      if (m_pos < m_list.end(m_item)) return m_list.getBuffer().get(m_pos++);
      if (++m_item < m_to) m_pos = m_list.start(m_item);
    }
    return null;
  }

  /**
   * The items not read yet of an open iterator.
   */
  public ItemList rest()
  {
    if (m_list == null) return ItemList.of(null);
    if (m_item == 0 && m_to == m_list.size() && (m_to == 0 || m_pos == m_list.start(0))) return m_list;
    ItemList l = new ItemList(m_list.getBuffer());
    if (m_item < m_to && m_pos > m_list.start(m_item)) throw new IllegalStateException("inside an item");
    l.addAll(m_list, m_item, m_to);
    return l;
  }

  /**
   * The items not read yet of an open iterator, over the buffer they lie in where that is known.
   */
  public static ItemList read(TokenIterator it) throws XQRLException
  {
    return it instanceof ItemIterator ? ((ItemIterator)it).rest() : ItemList.read(it);
  }

  /**
   * The items of an unopened iterator, with the tokens of their sources where that is known:
   * a variable's value as it is, anything else evaluated (opened, read and closed).
   */
  public static ItemList items(TokenIterator it) throws XQRLException
  {
    if (it instanceof RTVariable) return ((RTVariable)it).getValue();
    if (!(it instanceof ItemIterator)) return ItemList.evaluate(it);
    it.open();
    try {
      return ((ItemIterator)it).rest();
    } finally {
      it.close();
    }
  }

  private ItemList m_list;
  private int m_item;
  private int m_to;
  private int m_pos;
}
