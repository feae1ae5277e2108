/*
 * Common behaviour for character-data tokens: kind PCDATA, type xs:string, and equality and
 * hashing on the text built from the value array.
 */
package com.bea.xquery.tokens;

import com.bea.xquery.types.XQueryType;
import com.bea.xquery.xdbc.Context;

/**
 * Base of the character-data tokens: equal when their characters are.
 */
public abstract class BEA_PCDataToken extends BEA_Token implements PCDataToken
{
  public short getKind()
  {
    return Token.Kind.PCDATA;
  }

  public XQueryType getXQueryType(Context ctx)
  {
    return XQueryType.STRING;
  }

  public boolean equals(Object o)
  {
    return o instanceof PCDataToken && toString().equals(o.toString());
  }

  public int hashCode()
  {
    return toString().hashCode();
  }

  public String toString()
  {
    // Only the first getLength() chars of the array are text.
    return new String(getValue(), 0, getLength());
  }
}
