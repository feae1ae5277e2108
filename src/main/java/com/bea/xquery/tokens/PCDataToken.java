package com.bea.xquery.tokens;

/**
 * Character data that can grow.
 */
public interface PCDataToken extends Token
{
  char[] getValue();

  int getLength();

  PCDataToken append(Token t);

  PCDataToken append(char c);

  PCDataToken append(String s);
}
