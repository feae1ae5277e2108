package com.bea.xquery.runtime.indexes;

import com.bea.xquery.runtime.util.ItemList;
import com.bea.xquery.runtime.util.TokenBuffer;
import com.bea.xquery.tokens.Token;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Values by node: the key is a node's begin token (its identity). The index of a source of
 * parent and root (see rewriting.Rule28) holds each node of the source's value with its place
 * in the value's buffer, so that parent and root reach the ancestors of nodes that have since
 * been copied into other buffers. The rule makes one per source; each plan generated from the
 * query gets its own copy(), which the variable bound to the source fills.
 */
public class IdIndex
{
  public void put(Token node, Object value)
  {
    m_map.put(node, value);
  }

  public Object get(Token node)
  {
    return m_map.get(node);
  }

  public void clear()
  {
    m_map.clear();
  }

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
   * Holds the nodes of the items, and all nodes inside them, instead of what it held.
   */
  public synchronized void index(ItemList items)
  {
    m_map.clear();
    m_buffer = items.getBuffer();
    for (int i = 0; i < items.size(); i++)
      for (int j = items.start(i); j < items.end(i); j++) {
        int k = m_buffer.get(j).getKind();
        if (k == 1 || k == 2 || k == 3 || k == 7 || k == 9 || k == 10) m_map.put(m_buffer.get(j), new Integer(j));
      }
  }

  /**
   * The items in the buffer of the indexed value, if it holds every node among them; else null.
   */
  public synchronized ItemList locate(ItemList items)
  {
    if (m_buffer == null || items.getBuffer() == m_buffer) return null;
    ItemList l = new ItemList(m_buffer);
    for (int i = 0; i < items.size(); i++) {
      if (!items.isNode(i)) continue;
      Integer p = (Integer)m_map.get(items.first(i));
      if (p == null) return null;
      l.add(p.intValue(), ItemList.itemEnd(m_buffer, p.intValue(), true));
    }
    return l;
  }

  private final Map m_map = new IdentityHashMap();
  private TokenBuffer m_buffer;
  private IdIndex m_current;
}
