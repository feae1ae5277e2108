/*
 * The token opening an attribute, giving its name and type name.
 */
package com.bea.xquery.tokens;

public interface BeginAttributeToken extends Token
{
  QNameToken getQName();

  QNameToken getTypeQName();
}
