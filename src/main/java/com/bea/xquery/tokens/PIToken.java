package com.bea.xquery.tokens;

public interface PIToken extends Token
{
  /**
   * The target, as a name without a URI.
   */
  QNameToken getQName();

  PCDataToken getContent();
}
