package com.bea.xquery.tokens;

import com.bea.xquery.xdbc.iterators.TokenIterator;

/**
 * A whole node in one token: its tokens come from a source that the reader opens and closes.
 */
public interface FullNodeToken extends Token
{
  TokenIterator getSource();

  /**
   * The kind of the node's first token.
   */
  int getBeginKind();
}
