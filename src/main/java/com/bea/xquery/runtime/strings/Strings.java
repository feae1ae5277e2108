/*
 * Implements concat, contains, starts-with, ends-with and string-length on Java strings built by
 * string(). Each argument is flattened into one string, so an empty argument becomes "". The tests
 * follow String.indexOf, startsWith and endsWith: they are case-sensitive and always true for an
 * empty second string.
 */
package com.bea.xquery.runtime.strings;

import com.bea.xquery.runtime.core.ItemIterator;
import com.bea.xquery.runtime.util.ItemList;
import com.bea.xquery.runtime.util.Values;
import com.bea.xquery.tokens.Token;
import com.bea.xquery.tokens.TokenFactory;
import com.bea.xquery.xdbc.Context;
import com.bea.xquery.xdbc.iterators.TokenIterator;

/**
 * The string functions; an empty argument is the empty string.
 */
public final class Strings
{
  private Strings()
  {
  }

  static String string(ItemList l)
  {
    StringBuffer sb = new StringBuffer();
    // Items are atomized and joined with single spaces: the items 1 and 2 give "1 2", and no items
    // give "".
    for (int i = 0; i < l.size(); i++) sb.append(i > 0 ? " " : "").append(l.atomize(i).toString());
    return sb.toString();
  }

  public static class Concat extends ItemIterator
  {
    public Concat(Context c, TokenIterator[] a) { super(c, a); }

    protected Token compute(ItemList[] a)
    {
      StringBuffer sb = new StringBuffer();
      // Each argument is flattened on its own and the results are appended with no separator:
      // ("a", "b") and "c" give "a bc".
      for (int i = 0; i < a.length; i++) sb.append(string(a[i]));
      return Values.string(sb.toString());
    }
  }

  public static class Contains extends ItemIterator
  {
    public Contains(Context c, TokenIterator[] a) { super(c, a); }
    protected Token compute(ItemList[] a) { return TokenFactory.createBoolean(string(a[0]).indexOf(string(a[1])) >= 0); }
  }

  public static class StartsWith extends ItemIterator
  {
    public StartsWith(Context c, TokenIterator[] a) { super(c, a); }
    protected Token compute(ItemList[] a) { return TokenFactory.createBoolean(string(a[0]).startsWith(string(a[1]))); }
  }

  public static class EndsWith extends ItemIterator
  {
    public EndsWith(Context c, TokenIterator[] a) { super(c, a); }
    protected Token compute(ItemList[] a) { return TokenFactory.createBoolean(string(a[0]).endsWith(string(a[1]))); }
  }

  public static class StringLength extends ItemIterator
  {
    public StringLength(Context c, TokenIterator[] a) { super(c, a); }
    /**
     * This counts Java chars, so a character outside the Basic Multilingual Plane counts as two.
     */
    protected Token compute(ItemList[] a) { return TokenFactory.createInteger(string(a[0]).length()); }
  }
}
