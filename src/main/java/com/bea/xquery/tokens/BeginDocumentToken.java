package com.bea.xquery.tokens;

public interface BeginDocumentToken extends Token
{
  /**
   * The URI the document was read from, or null.
   */
  URIToken getBaseURI();
}
