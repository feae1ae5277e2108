package com.bea.xquery.tokens;

import com.bea.xquery.types.XQueryType;
import com.bea.xquery.xdbc.Context;

import java.io.Serializable;

/**
 * Base of the engine's tokens: a token's text is its toString().
 */
public abstract class BEA_Token implements Token, Serializable
{
  public void appendTo(StringBuffer sb)
  {
    sb.append(toString());
  }

  public XQueryType getXQueryType(Context ctx)
  {
    return XQueryType.ANYTYPE;
  }
}
