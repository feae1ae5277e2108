/*
 * Replaces each item of the single argument with its typed value, in a fresh buffer holding one
 * token per item, so output item i spans tokens i to i+1.
 */
package com.bea.xquery.runtime.nodes;

import com.bea.xquery.runtime.core.ItemIterator;
import com.bea.xquery.runtime.util.ItemList;
import com.bea.xquery.runtime.util.TokenBuffer;
import com.bea.xquery.xdbc.Context;
import com.bea.xquery.xdbc.iterators.TokenIterator;

/**
 * data(): the typed value of each item.
 */
public class Data extends ItemIterator
{
  public Data(Context context, TokenIterator[] args)
  {
    super(context, args);
  }

  protected ItemList evaluate(ItemList[] a)
  {
    TokenBuffer b = new TokenBuffer();
    ItemList out = new ItemList(b);
    for (int i = 0; i < a[0].size(); i++) {
      // atomize keeps an atomic item and turns a node into an untyped string value, so the item
      // count never changes.
      b.add(a[0].atomize(i));
      out.add(i, i + 1);
    }
    return out;
  }
}
