/*
 * Evaluates XQuery comparisons as item iterators: the constructor fixes an operator code and
 * whether the comparison is general, evaluate() receives both operands already read as item lists,
 * and test() maps the sign of Values.compare onto the operator. General comparisons search all
 * pairs of atomized items and always give a boolean, while value comparisons need single operands.
 * Nodes compares node identity and buffer position rather than values. The one-line subclasses
 * only choose the operator and mode.
 */
package com.bea.xquery.runtime.booleans;

import com.bea.xquery.exceptions.XQRLException;
import com.bea.xquery.exceptions.XQRLUserException;
import com.bea.xquery.runtime.core.ItemIterator;
import com.bea.xquery.runtime.util.ItemList;
import com.bea.xquery.runtime.util.Values;
import com.bea.xquery.tokens.Token;
import com.bea.xquery.tokens.TokenFactory;
import com.bea.xquery.xdbc.Context;
import com.bea.xquery.xdbc.iterators.TokenIterator;

/**
 * General comparisons (=, !=, <, <=, >, >=: true if some pair of the atomized operands
 * compares so), value comparisons (eq ... ge: of two single values, empty if one is empty) and
 * node comparisons (is, isnot, <<, >>).
 */
public abstract class Compare extends ItemIterator
{
  /**
   * Operator codes shared with Nodes; test() treats any code past LT, LE and GT other than these
   * as GE through its default branch.
   */
  static final int EQ = 0, NE = 1, LT = 2, LE = 3, GT = 4, GE = 5;

  protected Compare(Context context, TokenIterator[] args, int op, boolean general)
  {
    super(context, args);
    m_op = op;
    m_general = general;
  }

  protected ItemList evaluate(ItemList[] a) throws XQRLException
  {
    if (m_general) {
      // Stops at the first pair that tests true, so operands of 3 and 4 items need at most 12
      // tests; an empty operand skips the loops and gives false.
      for (int i = 0; i < a[0].size(); i++)
        for (int j = 0; j < a[1].size(); j++)
          if (test(a[0].atomize(i), a[1].atomize(j), true))
            return ItemList.of(TokenFactory.createBoolean(true));
      return ItemList.of(TokenFactory.createBoolean(false));
    }
    // Emptiness is checked before cardinality, so () eq (1, 2) gives the empty sequence rather
    // than an error.
    if (a[0].size() == 0 || a[1].size() == 0) return ItemList.of(null);
    // More than one item on either side raises user error 4308 with this iterator's name.
    if (a[0].size() > 1 || a[1].size() > 1) throw new XQRLUserException(4308, getName());
    return ItemList.of(TokenFactory.createBoolean(test(a[0].atomize(0), a[1].atomize(0), false)));
  }

  private boolean test(Token x, Token y, boolean general) throws XQRLException
  {
    // When Values.unordered holds for the pair, the result is true for NE and false for every
    // other operator, and compare is not called.
    if (Values.unordered(x, y, general)) return m_op == NE;
    // Only the sign of c is used below.
    int c = Values.compare(x, y, general);
    switch (m_op) {
    case EQ: return c == 0;
    case NE: return c != 0;
    case LT: return c < 0;
    case LE: return c <= 0;
    case GT: return c > 0;
    // Reached for GE.
    default: return c >= 0;
    }
  }

  private final int m_op;
  private final boolean m_general;

  public static class GeneralEq extends Compare { public GeneralEq(Context c, TokenIterator[] a) { super(c, a, EQ, true); } }
  public static class GeneralNe extends Compare { public GeneralNe(Context c, TokenIterator[] a) { super(c, a, NE, true); } }
  public static class GeneralLt extends Compare { public GeneralLt(Context c, TokenIterator[] a) { super(c, a, LT, true); } }
  public static class GeneralLe extends Compare { public GeneralLe(Context c, TokenIterator[] a) { super(c, a, LE, true); } }
  public static class GeneralGt extends Compare { public GeneralGt(Context c, TokenIterator[] a) { super(c, a, GT, true); } }
  public static class GeneralGe extends Compare { public GeneralGe(Context c, TokenIterator[] a) { super(c, a, GE, true); } }
  public static class ValueEq extends Compare { public ValueEq(Context c, TokenIterator[] a) { super(c, a, EQ, false); } }
  public static class ValueNe extends Compare { public ValueNe(Context c, TokenIterator[] a) { super(c, a, NE, false); } }
  public static class ValueLt extends Compare { public ValueLt(Context c, TokenIterator[] a) { super(c, a, LT, false); } }
  public static class ValueLe extends Compare { public ValueLe(Context c, TokenIterator[] a) { super(c, a, LE, false); } }
  public static class ValueGt extends Compare { public ValueGt(Context c, TokenIterator[] a) { super(c, a, GT, false); } }
  public static class ValueGe extends Compare { public ValueGe(Context c, TokenIterator[] a) { super(c, a, GE, false); } }

  /**
   * is (EQ), isnot (NE), << (LT) and >> (GT) of two single nodes: identity is that of the begin
   * tokens; order is known for nodes of one buffer.
   */
  public static class Nodes extends ItemIterator
  {
    protected Nodes(Context c, TokenIterator[] a, int op)
    {
      super(c, a);
      m_op = op;
    }

    protected ItemList evaluate(ItemList[] a) throws XQRLException
    {
      // An empty operand gives the empty sequence; more than one item or a non-node then raises
      // 4308.
      if (a[0].size() == 0 || a[1].size() == 0) return ItemList.of(null);
      if (a[0].size() > 1 || a[1].size() > 1 || !a[0].isNode(0) || !a[1].isNode(0))
        throw new XQRLUserException(4308, getName());
      // Identity is reference equality of the first tokens of the two items.
      boolean same = a[0].first(0) == a[1].first(0), r;
      // For << and >> the result is false when the nodes are the same or lie in different buffers;
      // otherwise start positions decide, so with starts 4 and 9 the first is << the second and
      // not >>.
      if (m_op == EQ || m_op == NE) r = same == (m_op == EQ);
      else r = !same && a[0].getBuffer() == a[1].getBuffer() && (a[0].start(0) < a[1].start(0)) == (m_op == LT);
      return ItemList.of(TokenFactory.createBoolean(r));
    }

    private final int m_op;
  }

  public static class Is extends Nodes { public Is(Context c, TokenIterator[] a) { super(c, a, EQ); } }
  public static class IsNot extends Nodes { public IsNot(Context c, TokenIterator[] a) { super(c, a, NE); } }
  public static class Before extends Nodes { public Before(Context c, TokenIterator[] a) { super(c, a, LT); } }
  public static class After extends Nodes { public After(Context c, TokenIterator[] a) { super(c, a, GT); } }
}
