package com.bea.xquery.runtime.indexes;

import com.bea.xquery.exceptions.XQRLException;
import com.bea.xquery.runtime.core.ItemIterator;
import com.bea.xquery.runtime.util.ItemList;
import com.bea.xquery.runtime.util.TokenBuffer;
import com.bea.xquery.tokens.Token;
import com.bea.xquery.xdbc.iterators.TokenIterator;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Values by node: the key is a node's begin token (its identity). The index of a source of
 * parent and root (see rewriting.Rule28) holds each node of the source's value with its place
 * in the value's buffer, so that parent and root reach the ancestors of nodes that have since
 * been copied into other buffers. The rule makes one per source; each plan generated from the
 * query gets its own copy(), to which the let variable of the source binds the source: it is
 * read when the variable is first used, and indexed when parent or root first looks in it.
 */
public class IdIndex
{
  /**
   * A new index for a plan being generated; current() gives it until the next copy().
   */
  public IdIndex copy()
  {
    return m_current = new IdIndex();
  }

  public IdIndex current()
  {
    return m_current;
  }

  /**
   * Binds the index to the iterator of its source, which value() reads when first asked.
   */
  public synchronized void bind(TokenIterator source)
  {
    m_source = source;
    m_value = null;
    m_buffer = null;
    m_map.clear();
  }

  /**
   * The items of the source; the first call reads them.
   */
  public synchronized ItemList value() throws XQRLException
  {
    if (m_value == null) m_value = ItemIterator.items(m_source);
    return m_value;
  }

  /**
   * The nodes among the items that the value read holds in another buffer, there; the other
   * items are added to rest. The first call enters the nodes of the value, and all nodes inside
   * them.
   */
  public synchronized ItemList locate(ItemList items, ItemList rest)
  {
    if (m_value == null || items.getBuffer() == m_value.getBuffer()) {
      rest.addAll(items, 0, items.size());
      return new ItemList(items.getBuffer());
    }
    if (m_buffer == null) {
      m_buffer = m_value.getBuffer();
      for (int i = 0; i < m_value.size(); i++)
        for (int j = m_value.start(i); j < m_value.end(i); j++) {
          int k = m_buffer.get(j).getKind();
          if (k == Token.Kind.BEGIN_ELEMENT || k == Token.Kind.BEGIN_ATTRIBUTE || k == Token.Kind.BEGIN_DOCUMENT || k == Token.Kind.COMMENT
              || k == Token.Kind.PI || k == Token.Kind.TEXT) m_map.put(m_buffer.get(j), new Integer(j));
        }
    }
    ItemList l = new ItemList(m_buffer);
    for (int i = 0; i < items.size(); i++) {
      Integer p = items.isNode(i) ? (Integer)m_map.get(items.first(i)) : null;
      if (p == null) rest.add(items.start(i), items.end(i));
      else l.add(p.intValue(), ItemList.itemEnd(m_buffer, p.intValue(), true));
    }
    return l;
  }

  private final Map m_map = new IdentityHashMap();
  private TokenIterator m_source;
  private ItemList m_value;
  private TokenBuffer m_buffer;
  private IdIndex m_current;
}
