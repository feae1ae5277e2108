package com.bea.xquery.util;

import java.util.Collection;
import java.util.HashSet;

/**
 * The set HashFactory hands out.
 */
public class MyHashSet extends HashSet
{
  public MyHashSet()
  {
  }

  public MyHashSet(Collection c)
  {
    super(c);
  }

  /**
   * Adds an element the caller knows to be new.
   */
  public void addFast(Object o)
  {
    add(o);
  }
}
