package com.bea.xquery.zfilter.zfilterimpl.runtime;

import com.bea.xquery.iterators.MaterializedTokenStream;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;

/**
 * The last items of each shared expression, with the bindings (compared by identity) they were
 * computed for, and how often they were found.
 */
public class CacheManager
{
  private static final class Entry
  {
    Object[] m_bindings;
    MaterializedTokenStream m_items;
    int m_hits;
    int m_misses;
  }

  /**
   * The items kept for the shared expression and these bindings; null if there are none.
   */
  public static synchronized MaterializedTokenStream lookup(Object shared, Object[] bindings)
  {
    Entry e = (Entry)s_entries.get(shared);
    if (e == null) s_entries.put(shared, e = new Entry());
    boolean hit = e.m_items != null;
    for (int i = 0; hit && i < bindings.length; i++) hit = e.m_bindings[i] == bindings[i];
    if (hit) e.m_hits++;
    else e.m_misses++;
    return hit ? e.m_items : null;
  }

  public static synchronized void store(Object shared, Object[] bindings, MaterializedTokenStream items)
  {
    Entry e = (Entry)s_entries.get(shared);
    e.m_bindings = bindings;
    e.m_items = items;
  }

  /**
   * Prints the hits and misses of each shared expression, and their sums.
   */
  public static synchronized void cacheReport()
  {
    Map lines = new TreeMap();
    int hits = 0, misses = 0;
    for (Iterator i = s_entries.entrySet().iterator(); i.hasNext(); ) {
      Map.Entry me = (Map.Entry)i.next();
      Entry e = (Entry)me.getValue();
      lines.put(me.getKey().toString(), e.m_hits + " hits, " + e.m_misses + " misses");
      hits += e.m_hits;
      misses += e.m_misses;
    }
    for (Iterator i = lines.entrySet().iterator(); i.hasNext(); ) {
      Map.Entry me = (Map.Entry)i.next();
      System.out.println(me.getKey() + ": " + me.getValue());
    }
    System.out.println("Cache: " + hits + " hits, " + misses + " misses");
  }

  private static final Map s_entries = new WeakHashMap();
}
