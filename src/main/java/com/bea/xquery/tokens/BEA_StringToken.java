/*
 * Common behaviour for string tokens: the subclass supplies getValue, which serves as text, hash
 * and equality key, with kind STRING, no type name and type xs:string.
 */
package com.bea.xquery.tokens;

import com.bea.xquery.types.XQueryType;
import com.bea.xquery.xdbc.Context;

/**
 * Base of the xs:string tokens: equal when their values are.
 */
public abstract class BEA_StringToken extends BEA_Token
{
  protected BEA_StringToken()
  {
  }

  public abstract String getValue();

  public short getKind()
  {
    return Token.Kind.STRING;
  }

  public QNameToken getTypeQName()
  {
    return null;
  }

  public XQueryType getXQueryType(Context ctx)
  {
    return XQueryType.STRING;
  }

  public boolean equals(Object o)
  {
    // Comparing kinds keeps a string and an anyURI with the same text unequal, since a
    // BEA_URIToken is a BEA_StringToken of another kind.
    return o instanceof BEA_StringToken && ((BEA_StringToken)o).getKind() == getKind() &&
           getValue().equals(((BEA_StringToken)o).getValue());
  }

  public int hashCode()
  {
    return getValue().hashCode();
  }

  public String toString()
  {
    return getValue();
  }
}
