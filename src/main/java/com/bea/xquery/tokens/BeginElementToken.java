package com.bea.xquery.tokens;

public interface BeginElementToken extends Token
{
  QNameToken getQName();

  /**
   * The name of the element's type, or null.
   */
  QNameToken getTypeQName();
}
