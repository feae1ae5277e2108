package com.bea.xquery.tokens;

/**
 * A qualified name: a local name and an optional namespace URI. Instances are shared.
 */
public interface QNameToken extends Token
{
  StringToken getName();

  URIToken getURI();

  boolean hasURI();

  boolean isURIEmpty();
}
