/*
 * Sorts the items of a sequence by precomputed keys: init binds the refs to each item in turn and
 * evaluates every key, storing its first atomized value or null, then sorts an array of item
 * indexes with a comparator that reads only the stored keys. Arrays.sort on objects is stable, so
 * ties keep input order. The result lists the input ranges in the new order.
 */
package com.bea.xquery.runtime.core;

import com.bea.xquery.exceptions.XQRLException;
import com.bea.xquery.runtime.util.ItemList;
import com.bea.xquery.runtime.util.Values;
import com.bea.xquery.tokens.Token;
import com.bea.xquery.xdbc.Context;
import com.bea.xquery.xdbc.iterators.TokenIterator;

/**
 * The items of a sequence ordered by keys, each evaluated with the item as the context item;
 * an empty key sorts first. Stable.
 */
public class SortIterator extends ItemIterator
{
  public SortIterator(Context context, TokenIterator sequence, RTVariable[] refs, TokenIterator[] keys, boolean[] ascending)
  {
    super(context, null);
    m_sequence = sequence;
    m_refs = refs;
    m_keys = keys;
    m_ascending = ascending;
  }

  protected void init() throws XQRLException
  {
    final ItemList in = ItemIterator.items(m_sequence);
    int n = in.size();
    final Token[][] keys = new Token[n][m_keys.length];
    Integer[] order = new Integer[n];
    for (int i = 0; i < n; i++) {
      order[i] = new Integer(i);
      RTVariable.set(m_refs, in, i, i + 1);
      for (int k = 0; k < m_keys.length; k++) {
        ItemList l = ItemList.evaluate(m_keys[k]);
        // Only the first item of a key counts; an empty key is stored as null.
        keys[i][k] = l.size() == 0 ? null : l.atomize(0);
      }
    }
    // The comparator cannot throw the checked exception, so a failed compare is recorded here,
    // counted as equal, and the last one recorded is rethrown after sorting.
    final XQRLException[] error = new XQRLException[1];
    java.util.Arrays.sort(order, new java.util.Comparator() {
      public int compare(Object a, Object b)
      {
        Token[] x = keys[((Integer)a).intValue()], y = keys[((Integer)b).intValue()];
        for (int k = 0; k < x.length; k++) {
          int c;
          // Null counts 0 and a value 1, so empty keys sort first ascending; descending flips this
          // like any other key, putting them last.
          if (x[k] == null || y[k] == null) c = (x[k] == null ? 0 : 1) - (y[k] == null ? 0 : 1);
          else {
            try {
              c = Values.compare(x[k], y[k], true);
            } catch (XQRLException e) {
              error[0] = e;
              c = 0;
            }
          }
          if (c != 0) return m_ascending[k] ? c : -c;
        }
        return 0;
      }
    });
    if (error[0] != null) throw error[0];
    ItemList out = new ItemList(in.getBuffer());
    // Items keep their token ranges in the input buffer; nothing is copied.
    for (int i = 0; i < n; i++) out.add(in.start(order[i].intValue()), in.end(order[i].intValue()));
    setResult(out);
  }


  protected TokenIterator[] getInputs()
  {
    TokenIterator[] l = new TokenIterator[m_keys.length + 1];
    l[0] = m_sequence;
    System.arraycopy(m_keys, 0, l, 1, m_keys.length);
    return l;
  }

  private final TokenIterator m_sequence;
  private final RTVariable[] m_refs;
  private final TokenIterator[] m_keys;
  private final boolean[] m_ascending;
}
