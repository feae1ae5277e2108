/*
 * The boolean built-ins as ItemIterator subclasses. Each compute() receives its arguments as
 * ItemLists and returns a single boolean token. Arguments are reduced through Values.ebv, their
 * effective boolean value.
 */
package com.bea.xquery.runtime.booleans;

import com.bea.xquery.exceptions.XQRLException;
import com.bea.xquery.runtime.core.ItemIterator;
import com.bea.xquery.runtime.util.ItemList;
import com.bea.xquery.runtime.util.Values;
import com.bea.xquery.tokens.Token;
import com.bea.xquery.tokens.TokenFactory;
import com.bea.xquery.xdbc.Context;
import com.bea.xquery.xdbc.iterators.TokenIterator;

/**
 * The boolean functions and operators.
 */
public final class Booleans
{
  /**
   * The private constructor keeps this holder of nested classes from being instantiated outside
   * itself.
   */
  private Booleans()
  {
  }

  public static class True extends ItemIterator
  {
    public True(Context c, TokenIterator[] a) { super(c, a); }
    protected Token compute(ItemList[] a) { return TokenFactory.createBoolean(true); }
  }

  public static class False extends ItemIterator
  {
    public False(Context c, TokenIterator[] a) { super(c, a); }
    protected Token compute(ItemList[] a) { return TokenFactory.createBoolean(false); }
  }

  /**
   * The effective boolean value.
   */
  public static class BooleanValue extends ItemIterator
  {
    public BooleanValue(Context c, TokenIterator[] a) { super(c, a); }
    protected Token compute(ItemList[] a) throws XQRLException { return TokenFactory.createBoolean(Values.ebv(a[0])); }
  }

  public static class Not extends ItemIterator
  {
    public Not(Context c, TokenIterator[] a) { super(c, a); }
    /**
     * Reads only the first argument and negates its effective boolean value.
     */
    protected Token compute(ItemList[] a) throws XQRLException { return TokenFactory.createBoolean(!Values.ebv(a[0])); }
  }

  public static class And extends ItemIterator
  {
    public And(Context c, TokenIterator[] a) { super(c, a); }
    protected Token compute(ItemList[] a) throws XQRLException
    {
      // Java's && short-circuits, so when a[0]'s effective boolean value is false, that of a[1] is
      // not computed; both lists are already materialized.
      return TokenFactory.createBoolean(Values.ebv(a[0]) && Values.ebv(a[1]));
    }
  }

  public static class Or extends ItemIterator
  {
    public Or(Context c, TokenIterator[] a) { super(c, a); }
    protected Token compute(ItemList[] a) throws XQRLException
    {
      // || short-circuits, so a[1] is not evaluated for its effective boolean value once a[0]'s is
      // true.
      return TokenFactory.createBoolean(Values.ebv(a[0]) || Values.ebv(a[1]));
    }
  }
}
