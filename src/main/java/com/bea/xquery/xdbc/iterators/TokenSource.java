package com.bea.xquery.xdbc.iterators;

import com.bea.xquery.tokens.Token;

/**
 * A simple source of tokens that a program hands to a statement: next() returns null at the end.
 */
public interface TokenSource
{
  void open();

  Token next();

  void close();
}
