package com.bea.xquery.runtime.sequences;

import com.bea.xquery.runtime.core.ItemIterator;
import com.bea.xquery.runtime.util.ItemList;
import com.bea.xquery.xdbc.Context;
import com.bea.xquery.xdbc.iterators.TokenIterator;

/**
 * The concatenation of the sequences of its arguments, in order; no argument gives the empty
 * sequence. Parts of nodes of one buffer stay in it (see ItemList.concat).
 */
public class UnionAll extends ItemIterator
{
  public UnionAll(Context context, TokenIterator[] args)
  {
    super(context, args);
  }

  protected ItemList evaluate(ItemList[] args)
  {
    return ItemList.concat(args);
  }
}
