/*
 * An immutable pair compared by value, fit for use as a key in a map or set; a null member equals
 * only another null and hashes as 0.
 */
package com.bea.xquery.util;

import java.io.Serializable;

/**
 * Two objects compared by value; either may be null.
 */
public class Pair implements Serializable
{
  public Pair(Object first, Object second)
  {
    m_first = first;
    m_second = second;
  }

  public Object first()
  {
    return m_first;
  }

  public Object second()
  {
    return m_second;
  }

  public boolean equals(Object o)
  {
    if (!(o instanceof Pair)) return false;
    Pair p = (Pair)o;
    return (m_first == null ? p.m_first == null : m_first.equals(p.m_first)) &&
           (m_second == null ? p.m_second == null : m_second.equals(p.m_second));
  }

  public int hashCode()
  {
    // Example: a first member hashing to 2 and a second hashing to 5 give 2*31+5 = 67, so swapping
    // the members usually changes the hash.
    return (m_first == null ? 0 : m_first.hashCode()) * 31 + (m_second == null ? 0 : m_second.hashCode());
  }

  public String toString()
  {
    return "(" + m_first + ", " + m_second + ")";
  }

  private final Object m_first;
  private final Object m_second;
}
