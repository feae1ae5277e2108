/*
 * Applies one arithmetic operator, fixed by the nested subclass, to the atomized values of its
 * operands. With a single operand it negates by subtracting the value from integer 0. Each operand
 * may hold at most one item, and an empty operand gives null, the empty result.
 */
package com.bea.xquery.runtime.numeric;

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
 * The arithmetic operators on the atomized operands: empty if one is empty; an untyped value
 * is taken as a double.
 */
public abstract class Arith extends ItemIterator
{
  protected Arith(Context context, TokenIterator[] args, int op)
  {
    super(context, args);
    m_op = op;
  }

  protected Token compute(ItemList[] a) throws XQRLException
  {
    Token x = value(a[0]);
    // The argument count alone selects negation: 5 becomes 0 - 5 = -5. m_op is not read on this
    // path.
    if (a.length == 1) return x == null ? null : Values.arith(Values.SUB, TokenFactory.createInteger(0), x);
    Token y = value(a[1]);
    // y is read before the null test, so a second operand of two items raises an error even when
    // the first operand is empty.
    return x == null || y == null ? null : Values.arith(m_op, x, y);
  }

  private Token value(ItemList l) throws XQRLException
  {
    // More than one item raises error 4308 with the operator's name. Zero items give null so that
    // compute can return empty.
    if (l.size() > 1) throw new XQRLUserException(4308, getName());
    return l.size() == 0 ? null : l.atomize(0);
  }

  private final int m_op;

  public static class Add extends Arith { public Add(Context c, TokenIterator[] a) { super(c, a, Values.ADD); } }
  public static class Subtract extends Arith { public Subtract(Context c, TokenIterator[] a) { super(c, a, Values.SUB); } }
  public static class Multiply extends Arith { public Multiply(Context c, TokenIterator[] a) { super(c, a, Values.MUL); } }
  public static class Divide extends Arith { public Divide(Context c, TokenIterator[] a) { super(c, a, Values.DIV); } }
  public static class Mod extends Arith { public Mod(Context c, TokenIterator[] a) { super(c, a, Values.MOD); } }
  public static class IntegerDivide extends Arith { public IntegerDivide(Context c, TokenIterator[] a) { super(c, a, Values.IDIV); } }
  public static class UnaryMinus extends Arith { public UnaryMinus(Context c, TokenIterator[] a) { super(c, a, Values.SUB); } }
}
