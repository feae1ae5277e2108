/*
 * A token that exposes its value as a string through getValue().
 */
package com.bea.xquery.tokens;

public interface URIToken extends Token
{
  String getValue();
}
