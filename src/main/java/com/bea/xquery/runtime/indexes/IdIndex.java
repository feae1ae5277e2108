package com.bea.xquery.runtime.indexes;

import com.bea.xquery.tokens.Token;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Values by node: the key is a node's begin token (its identity).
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

  private final Map m_map = new IdentityHashMap();
}
