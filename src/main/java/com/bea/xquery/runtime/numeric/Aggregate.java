/*
 * Folds the atomized items of one argument into a single token, using the op code each nested
 * subclass passes in. Sum and avg add, avg then divides by the count, and min and max keep a
 * running extreme.
 */
package com.bea.xquery.runtime.numeric;

import com.bea.xquery.exceptions.XQRLException;
import com.bea.xquery.runtime.core.ItemIterator;
import com.bea.xquery.runtime.util.ItemList;
import com.bea.xquery.runtime.util.Values;
import com.bea.xquery.tokens.Token;
import com.bea.xquery.tokens.TokenFactory;
import com.bea.xquery.xdbc.Context;
import com.bea.xquery.xdbc.iterators.TokenIterator;

/**
 * sum, avg, min and max of the atomized items; untyped values are taken as doubles. The sum of
 * nothing is 0, the others of nothing are empty.
 */
public abstract class Aggregate extends ItemIterator
{
  static final int SUM = 0, AVG = 1, MIN = 2, MAX = 3;

  protected Aggregate(Context context, TokenIterator[] args, int op)
  {
    super(context, args);
    m_op = op;
  }

  protected Token compute(ItemList[] a) throws XQRLException
  {
    ItemList l = a[0];
    // Empty input gives integer 0 for sum and null, the empty result, for the others.
    if (l.size() == 0) return m_op == SUM ? TokenFactory.createInteger(0) : null;
    Token r = null;
    for (int i = 0; i < l.size(); i++) {
      Token t = l.atomize(i);
      if (Values.isUntyped(t)) t = Values.cast(t, Token.Kind.DOUBLE);
      // The first item seeds r. SUM and AVG (codes 0 and 1, hence <= AVG) add. MIN and MAX replace
      // r when t is NaN, or when r is not NaN and t sorts lower (MIN, the sign flipped by -1) or
      // higher (MAX). This means a NaN, once taken, stays.
      if (r == null) r = t;
      else if (m_op <= AVG) r = Values.arith(Values.ADD, r, t);
      else if (Values.isNaN(t) || !Values.isNaN(r) && Values.compare(t, r, false) * (m_op == MIN ? -1 : 1) > 0) r = t;
    }
    // For avg, [2, 4] sums to 6, and 6 divided by 2 gives 3.
    return m_op == AVG ? Values.arith(Values.DIV, r, TokenFactory.createInteger(l.size())) : r;
  }

  private final int m_op;

  public static class Sum extends Aggregate { public Sum(Context c, TokenIterator[] a) { super(c, a, SUM); } }
  public static class Avg extends Aggregate { public Avg(Context c, TokenIterator[] a) { super(c, a, AVG); } }
  public static class Min extends Aggregate { public Min(Context c, TokenIterator[] a) { super(c, a, MIN); } }
  public static class Max extends Aggregate { public Max(Context c, TokenIterator[] a) { super(c, a, MAX); } }
}
