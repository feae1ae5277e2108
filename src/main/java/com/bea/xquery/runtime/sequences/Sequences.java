package com.bea.xquery.runtime.sequences;

import com.bea.xquery.exceptions.XQRLException;
import com.bea.xquery.runtime.core.ItemIterator;
import com.bea.xquery.runtime.util.ItemList;
import com.bea.xquery.runtime.util.TokenBuffer;
import com.bea.xquery.runtime.util.Values;
import com.bea.xquery.tokens.Token;
import com.bea.xquery.tokens.TokenFactory;
import com.bea.xquery.xdbc.Context;
import com.bea.xquery.xdbc.iterators.TokenIterator;

/**
 * The functions on sequences.
 */
public final class Sequences
{
  private Sequences()
  {
  }

  public static class Count extends ItemIterator
  {
    public Count(Context c, TokenIterator[] a) { super(c, a); }
    protected Token compute(ItemList[] a) { return TokenFactory.createInteger(a[0].size()); }
  }

  public static class Empty extends ItemIterator
  {
    public Empty(Context c, TokenIterator[] a) { super(c, a); }
    protected Token compute(ItemList[] a) { return TokenFactory.createBoolean(a[0].size() == 0); }
  }

  public static class Exists extends ItemIterator
  {
    public Exists(Context c, TokenIterator[] a) { super(c, a); }
    protected Token compute(ItemList[] a) { return TokenFactory.createBoolean(a[0].size() > 0); }
  }

  /**
   * The items of the argument as they are.
   */
  public static class Unordered extends ItemIterator
  {
    public Unordered(Context c, TokenIterator[] a) { super(c, a); }
    protected ItemList evaluate(ItemList[] a) { return a[0]; }
  }

  /**
   * The items of the arguments, each node once: for sort-docorder, distinct-sorted,
   * distinct-unsorted and union. Items of one source are put in document order; those of
   * several stay in the order they come.
   */
  public static class DistinctNodes extends ItemIterator
  {
    public DistinctNodes(Context c, TokenIterator[] a) { super(c, a); }

    protected ItemList evaluate(ItemList[] a)
    {
      ItemList out = ItemList.concat(a);
      out.sortDistinct();
      return out;
    }
  }

  /**
   * The values of the argument without repeats.
   */
  public static class DistinctValues extends ItemIterator
  {
    public DistinctValues(Context c, TokenIterator[] a) { super(c, a); }

    protected ItemList evaluate(ItemList[] a) throws XQRLException
    {
      TokenBuffer b = new TokenBuffer();
      ItemList out = new ItemList(b);
      for (int i = 0; i < a[0].size(); i++) {
        Token t = a[0].atomize(i);
        boolean found = false;
        for (int j = 0; j < b.size() && !found; j++) found = t.toString().equals(b.get(j).toString());
        if (!found) {
          b.add(t);
          out.add(b.size() - 1, b.size());
        }
      }
      return out;
    }
  }

  /**
   * a to b: the integers from a to b.
   */
  public static class Range extends ItemIterator
  {
    public Range(Context c, TokenIterator[] a) { super(c, a); }

    protected ItemList evaluate(ItemList[] a) throws XQRLException
    {
      TokenBuffer b = new TokenBuffer();
      ItemList out = new ItemList(b);
      if (a[0].size() == 1 && a[1].size() == 1) {
        long to = Values.toInteger(a[1].atomize(0));
        for (long i = Values.toInteger(a[0].atomize(0)); i <= to; i++) {
          b.add(TokenFactory.createInteger(i));
          out.add(b.size() - 1, b.size());
        }
      }
      return out;
    }
  }
}
