package com.bea.xquery.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The map HashFactory hands out.
 */
public class MyHashMap extends HashMap
{
  public MyHashMap()
  {
  }

  public MyHashMap(Map m)
  {
    super(m);
  }

  /**
   * Puts a key the caller knows to be new.
   */
  public void putFast(Object key, Object value)
  {
    put(key, value);
  }
}
