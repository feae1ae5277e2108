/*
 * A text node in one token, its characters held as character data.
 */
package com.bea.xquery.tokens;

public interface TextToken extends Token
{
  PCDataToken getContent();
}
