package com.bea.xquery.runtime.util;

import com.bea.xquery.exceptions.XQRLException;
import com.bea.xquery.tokens.Token;
import com.bea.xquery.xdbc.iterators.TokenIterator;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * A sequence of items over a TokenBuffer: item i is the tokens from start(i) up to end(i). A
 * node's identity is its first token, so lists over one buffer share their nodes, and their
 * order in the buffer is document order.
 */
public final class ItemList
{
  public ItemList(TokenBuffer buffer)
  {
    m_buffer = buffer;
  }

  /**
   * The items of a stream, read from its current position to its end; full-node tokens are
   * expanded.
   */
  public static ItemList read(TokenIterator it) throws XQRLException
  {
    TokenBuffer b = new TokenBuffer();
    copy(it, b);
    ItemList l = new ItemList(b);
    for (int i = 0; i < b.size(); ) {
      int e = itemEnd(b, i, false);
      l.add(i, e);
      i = e;
    }
    return l;
  }

  /**
   * The items of an unopened stream: opens, reads and closes it.
   */
  public static ItemList evaluate(TokenIterator it) throws XQRLException
  {
    it.open();
    try {
      return read(it);
    } finally {
      it.close();
    }
  }

  public static ItemList of(Token t)
  {
    TokenBuffer b = new TokenBuffer();
    ItemList l = new ItemList(b);
    if (t != null) {
      b.add(t);
      l.add(0, 1);
    }
    return l;
  }

  private static void copy(TokenIterator it, TokenBuffer b) throws XQRLException
  {
    Token t;
    while ((t = it.next()) != null) b.add(t);
  }

  /**
   * The index after the item that starts at i. Inside a node, the typed value that may follow a
   * text token belongs to the text.
   */
  public static int itemEnd(TokenBuffer b, int i, boolean inside)
  {
    int k = b.get(i).getKind();
    if (k == Token.Kind.BEGIN_ELEMENT || k == Token.Kind.BEGIN_ATTRIBUTE || k == Token.Kind.BEGIN_DOCUMENT) {
      int depth = 0;
      do {
        k = b.get(i++).getKind();
        if (k == Token.Kind.BEGIN_ELEMENT || k == Token.Kind.BEGIN_ATTRIBUTE || k == Token.Kind.BEGIN_DOCUMENT) depth++;
        else if (k == Token.Kind.END_ELEMENT || k == Token.Kind.END_ATTRIBUTE || k == Token.Kind.END_DOCUMENT) depth--;
      } while (depth > 0 && i < b.size());
      return i;
    }
    i++;
    if (inside && k == Token.Kind.TEXT)
      while (i < b.size() && Token.Kind.isSimple(b.get(i))) i++;
    return i;
  }

  /**
   * The items of the lists in order: over the buffer of those that hold items if they share
   * one, so that nodes keep their ancestors and document order; else copied into a new buffer.
   */
  public static ItemList concat(ItemList[] lists)
  {
    TokenBuffer b = null;
    boolean same = true;
    for (int i = 0; i < lists.length; i++) {
      if (lists[i].size() == 0) continue;
      if (b == null) b = lists[i].getBuffer();
      same &= lists[i].getBuffer() == b;
    }
    ItemList out = new ItemList(same && b != null ? b : new TokenBuffer());
    for (int i = 0; i < lists.length; i++) {
      for (int j = 0; j < lists[i].size(); j++) {
        if (same) out.add(lists[i].start(j), lists[i].end(j));
        else {
          int s = out.getBuffer().size();
          for (int k = lists[i].start(j); k < lists[i].end(j); k++) out.getBuffer().add(lists[i].getBuffer().get(k));
          out.add(s, out.getBuffer().size());
        }
      }
    }
    return out;
  }

  public void add(int start, int end)
  {
    if (m_size == m_starts.length) {
      int[] s = new int[m_size * 2], e = new int[m_size * 2];
      System.arraycopy(m_starts, 0, s, 0, m_size);
      System.arraycopy(m_ends, 0, e, 0, m_size);
      m_starts = s;
      m_ends = e;
    }
    m_starts[m_size] = start;
    m_ends[m_size++] = end;
  }

  public void addAll(ItemList l, int from, int to)
  {
    for (int i = from; i < to; i++) add(l.start(i), l.end(i));
  }

  public TokenBuffer getBuffer()
  {
    return m_buffer;
  }

  public int size()
  {
    return m_size;
  }

  public int start(int i)
  {
    return m_starts[i];
  }

  public int end(int i)
  {
    return m_ends[i];
  }

  public Token first(int i)
  {
    return m_buffer.get(m_starts[i]);
  }

  public boolean isNode(int i)
  {
    return !Token.Kind.isSimple(first(i));
  }

  /**
   * Sorts the items by their place in the buffer and drops repeated ones: an item at the place
   * of the one before, or a node whose first token came before.
   */
  public void sortDistinct()
  {
    boolean sorted = true;
    for (int i = 1; i < m_size && sorted; i++) sorted = m_starts[i - 1] < m_starts[i];
    if (!sorted) {
      long[] keys = new long[m_size];
      for (int i = 0; i < m_size; i++) keys[i] = ((long)m_starts[i] << 32) | m_ends[i];
      java.util.Arrays.sort(keys);
      for (int i = 0; i < keys.length; i++) {
        m_starts[i] = (int)(keys[i] >> 32);
        m_ends[i] = (int)keys[i];
      }
    }
    Map seen = new IdentityHashMap();
    int n = 0;
    for (int i = 0; i < m_size; i++) {
      if (n > 0 && m_starts[n - 1] == m_starts[i]) continue;
      if (isNode(i) && seen.put(first(i), this) != null) continue;
      m_starts[n] = m_starts[i];
      m_ends[n++] = m_ends[i];
    }
    m_size = n;
  }

  /**
   * The typed value of item i: an atomic value itself, or a node's string value as an untyped
   * value.
   */
  public Token atomize(int i)
  {
    Token t = first(i);
    if (Token.Kind.isSimple(t)) return t;
    return Values.untyped(stringValue(i));
  }

  public String stringValue(int i)
  {
    Token t = first(i);
    int k = t.getKind();
    if (Token.Kind.isSimple(t)) return t.toString();
    if (k == Token.Kind.COMMENT || k == Token.Kind.PI || k == Token.Kind.TEXT) return t.toString();
    StringBuffer sb = new StringBuffer();
    if (k == Token.Kind.BEGIN_ATTRIBUTE) {
      for (int j = start(i) + 1; j < end(i) - 1; j++) {
        if (j > start(i) + 1) sb.append(' ');
        sb.append(m_buffer.get(j).toString());
      }
      return sb.toString();
    }
    int depth = 0;
    for (int j = start(i); j < end(i); j++) {
      Token u = m_buffer.get(j);
      k = u.getKind();
      if (k == Token.Kind.BEGIN_ATTRIBUTE) depth++;
      else if (k == Token.Kind.END_ATTRIBUTE) depth--;
      else if (depth == 0 && (k == Token.Kind.TEXT || k == Token.Kind.PCDATA)) sb.append(u.toString());
    }
    return sb.toString();
  }

  private final TokenBuffer m_buffer;
  private int[] m_starts = new int[8];
  private int[] m_ends = new int[8];
  private int m_size;
}
