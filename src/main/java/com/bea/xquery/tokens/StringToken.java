package com.bea.xquery.tokens;

public interface StringToken extends Token
{
  String getValue();

  /**
   * The name of the type the value is of, or null for a plain xs:string.
   */
  QNameToken getTypeQName();
}
