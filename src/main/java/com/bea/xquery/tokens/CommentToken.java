/*
 * A comment node in one token, its text held as character data.
 */
package com.bea.xquery.tokens;

public interface CommentToken extends Token
{
  PCDataToken getContent();
}
