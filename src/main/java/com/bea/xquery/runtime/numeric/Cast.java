/*
 * Converts the atomized single item of the argument to one token kind, chosen by the nested
 * subclass: boolean, decimal, double, float, integer or string.
 */
package com.bea.xquery.runtime.numeric;

import com.bea.xquery.exceptions.XQRLException;
import com.bea.xquery.exceptions.XQRLUserException;
import com.bea.xquery.runtime.core.ItemIterator;
import com.bea.xquery.runtime.util.ItemList;
import com.bea.xquery.runtime.util.Values;
import com.bea.xquery.tokens.Token;
import com.bea.xquery.xdbc.Context;
import com.bea.xquery.xdbc.iterators.TokenIterator;

/**
 * The constructor functions (float(), string() ...): the atomized argument as the type; empty
 * if it is empty.
 */
public abstract class Cast extends ItemIterator
{
  protected Cast(Context context, TokenIterator[] args, int kind)
  {
    super(context, args);
    m_kind = kind;
  }

  protected Token compute(ItemList[] a) throws XQRLException
  {
    // The empty check comes before the size check, so only two or more items raise error 4308.
    if (a[0].size() == 0) return null;
    if (a[0].size() > 1) throw new XQRLUserException(4308, getName());
    // A node is first atomized to an untyped value of its string value. An element whose text is
    // 3.5 is therefore cast from "3.5", and whether a value converts is left to Values.cast.
    return Values.cast(a[0].atomize(0), m_kind);
  }

  private final int m_kind;

  public static class ToBoolean extends Cast { public ToBoolean(Context c, TokenIterator[] a) { super(c, a, Token.Kind.BOOLEAN); } }
  public static class ToDecimal extends Cast { public ToDecimal(Context c, TokenIterator[] a) { super(c, a, Token.Kind.DECIMAL); } }
  public static class ToDouble extends Cast { public ToDouble(Context c, TokenIterator[] a) { super(c, a, Token.Kind.DOUBLE); } }
  public static class ToFloat extends Cast { public ToFloat(Context c, TokenIterator[] a) { super(c, a, Token.Kind.FLOAT); } }
  public static class ToInteger extends Cast { public ToInteger(Context c, TokenIterator[] a) { super(c, a, Token.Kind.INTEGER); } }
  public static class ToString extends Cast { public ToString(Context c, TokenIterator[] a) { super(c, a, Token.Kind.STRING); } }
}
