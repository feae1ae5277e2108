package com.bea.xquery.runtime.core;

import com.bea.xquery.runtime.util.ItemList;
import com.bea.xquery.runtime.util.TokenBuffer;
import com.bea.xquery.xdbc.Context;
import com.bea.xquery.xdbc.iterators.TokenIterator;

/**
 * A copy of the items: nodes get new identities (new begin tokens); a document stays a
 * document.
 */
public class Copy extends ItemIterator
{
  public Copy(Context context, TokenIterator[] args)
  {
    super(context, args);
  }

  protected ItemList evaluate(ItemList[] a)
  {
    TokenBuffer b = new TokenBuffer();
    ItemList out = new ItemList(b);
    for (int i = 0; i < a[0].size(); i++) {
      int s = b.size();
      if (a[0].isNode(i)) ElementConstructor.copyNode(a[0], i, b, true);
      else b.add(a[0].first(i));
      out.add(s, b.size());
    }
    return out;
  }
}
