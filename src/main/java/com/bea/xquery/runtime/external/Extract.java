package com.bea.xquery.runtime.external;

import com.bea.xquery.exceptions.XQRLException;
import com.bea.xquery.iterators.FirstOrderIterator;
import com.bea.xquery.runtime.util.ItemList;
import com.bea.xquery.tokens.Token;
import com.bea.xquery.runtime.util.Values;
import com.bea.xquery.xdbc.Context;
import com.bea.xquery.xdbc.iterators.TokenIterator;

/**
 * An external function extract(xs:string $a) returns xs:string: the first field of a
 * comma-separated string ("a,b,c,d" gives "a"); empty for an empty argument.
 */
public class Extract extends FirstOrderIterator
{
  public Extract(Context context, TokenIterator[] args)
  {
    super(context, args);
  }

  protected void init() throws XQRLException
  {
    ItemList a = ItemList.read(m_subIters[0]);
    if (a.size() == 0) m_result = null;
    else {
      String s = a.atomize(0).toString();
      int comma = s.indexOf(',');
      m_result = Values.string(comma < 0 ? s : s.substring(0, comma));
    }
  }

  protected Token fetchNext()
  {
    Token t = m_result;
    m_result = null;
    return t;
  }

  private Token m_result;
}
