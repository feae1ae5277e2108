package com.bea.xquery.runtime.core;

import com.bea.xquery.exceptions.XQRLException;
import com.bea.xquery.runtime.indexes.IdIndex;
import com.bea.xquery.runtime.util.ItemList;
import com.bea.xquery.runtime.util.Values;
import com.bea.xquery.tokens.TokenFactory;
import com.bea.xquery.xdbc.Context;
import com.bea.xquery.xdbc.iterators.TokenIterator;
import java.util.ArrayList;
import java.util.List;

/**
 * The tuples of for and let clauses, each sequence evaluated with the variables before it
 * bound; for each tuple that passes the where clause, the return clause, whose nodes stay in
 * their buffer when all lie in one (see ItemList.concat). In the modes SOME and EVERY the where
 * clause is the condition of a quantifier, and the result is one boolean.
 */
public class FLWRIterator extends ItemIterator
{
  public static final int FLWR = 0, SOME = 1, EVERY = 2;

  public FLWRIterator(Context context, TokenIterator[] sequences, RTVariable[][] refs, RTVariable[][] counters,
                      boolean[] isFor, TokenIterator where, TokenIterator ret, int mode)
  {
    super(context, null);
    m_sequences = sequences;
    m_refs = refs;
    m_counters = counters;
    m_isFor = isFor;
    m_where = where;
    m_return = ret;
    m_mode = mode;
    m_values = new ItemList[sequences.length];
    m_positions = new int[sequences.length];
  }

  /**
   * The index of each let variable bound to a source of parent and root, or hoisted out of a
   * loop (null for the others): the variable is bound to its source through the index, which
   * reads it when first used.
   */
  public void setIndexes(IdIndex[] indexes)
  {
    m_indexes = indexes;
  }

  protected void init() throws XQRLException
  {
    m_level = 0;
    if (m_mode != FLWR) {
      boolean found = false;
      while (!found && nextTuple()) found = (m_mode == SOME) == test();
      setResult(ItemList.of(TokenFactory.createBoolean(found == (m_mode == SOME))));
      return;
    }
    List parts = new ArrayList();
    while (nextTuple())
      if (m_where == null || test()) parts.add(ItemIterator.items(m_return));
    setResult(ItemList.concat((ItemList[])parts.toArray(new ItemList[parts.size()])));
  }

  private boolean test() throws XQRLException
  {
    return Values.ebv(ItemList.evaluate(m_where));
  }

  /**
   * Binds the next tuple; false after the last.
   */
  private boolean nextTuple() throws XQRLException
  {
    int n = m_sequences.length;
    int level = m_level == n ? n - 1 : m_level;
    while (level >= 0 && level < n) {
      if (m_values[level] == null && m_indexes != null && m_indexes[level] != null) {
        m_indexes[level].bind(m_sequences[level]);
        for (int i = 0; i < m_refs[level].length; i++) m_refs[level][i].set(m_indexes[level]);
        m_values[level] = ItemList.of(null);
        m_positions[level] = 0;
      }
      if (m_values[level] == null) {
        m_values[level] = ItemIterator.items(m_sequences[level]);
        m_positions[level] = 0;
        if (!m_isFor[level]) RTVariable.set(m_refs[level], m_values[level], 0, m_values[level].size());
      }
      int p = m_positions[level];
      if (m_isFor[level] ? p < m_values[level].size() : p == 0) {
        if (m_isFor[level]) RTVariable.set(m_refs[level], m_values[level], p, p + 1);
        if (m_counters[level].length > 0)
          RTVariable.set(m_counters[level], ItemList.of(TokenFactory.createInteger(p + 1)), 0, 1);
        m_positions[level] = p + 1;
        level++;
      }
      else {
        m_values[level] = null;
        level--;
      }
    }
    m_level = level;
    return level == n;
  }

  protected void deinit()
  {
    for (int i = 0; i < m_values.length; i++) m_values[i] = null;
  }


  protected TokenIterator[] getInputs()
  {
    java.util.List l = new java.util.ArrayList(java.util.Arrays.asList(m_sequences));
    if (m_where != null) l.add(m_where);
    if (m_return != null) l.add(m_return);
    return (TokenIterator[])l.toArray(new TokenIterator[l.size()]);
  }

  private final TokenIterator[] m_sequences;
  private final RTVariable[][] m_refs;
  private final RTVariable[][] m_counters;
  private final boolean[] m_isFor;
  private final TokenIterator m_where;
  private final TokenIterator m_return;
  private final int m_mode;
  private final ItemList[] m_values;
  private final int[] m_positions;
  private int m_level;
  private IdIndex[] m_indexes;
}
