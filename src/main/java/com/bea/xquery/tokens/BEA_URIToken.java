package com.bea.xquery.tokens;

import com.bea.xquery.types.XQueryType;
import com.bea.xquery.xdbc.Context;

/**
 * Base of the xs:anyURI tokens: equal when their values are.
 */
public abstract class BEA_URIToken extends BEA_Token
{
  protected BEA_URIToken()
  {
  }

  public abstract String getValue();

  public short getKind()
  {
    return 21;
  }

  public QNameToken getTypeQName()
  {
    return null;
  }

  public XQueryType getXQueryType(Context ctx)
  {
    return XQueryType.ANYURI;
  }

  public boolean equals(Object o)
  {
    return o instanceof BEA_URIToken && ((BEA_URIToken)o).getKind() == getKind() &&
           getValue().equals(((BEA_URIToken)o).getValue());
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
