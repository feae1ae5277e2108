package com.bea.xquery.tokens;

import com.bea.xquery.types.XQueryType;
import com.bea.xquery.xdbc.Context;

/**
 * Base of the xs:anyURI tokens: xs:string tokens of another kind and type.
 */
public abstract class BEA_URIToken extends BEA_StringToken
{
  protected BEA_URIToken()
  {
  }

  public short getKind()
  {
    return Token.Kind.ANYURI;
  }

  public XQueryType getXQueryType(Context ctx)
  {
    return XQueryType.ANYURI;
  }
}
