package com.bea.xquery.tests;

import com.bea.xquery.tokens.Token;
import com.bea.xquery.tokens.TokenFactory;
import com.bea.xquery.xdbc.iterators.TokenSource;

/**
 * Token source that yields each int of the array as an integer token, in order.
 */
class IntArraySource implements TokenSource {

  /** The wrapped Array */
  private int[] m_array;

  /** The current index */
  private int m_index;

  /** The array length */
  private int m_length;

  /** Wraps the specified Array. */
  public IntArraySource (int[] inArray) {
    m_array = inArray;
  }

  /** Opens the source for processing. Prepares the token source
      for subsequent calls to next. */
  public void open () {
    m_index = 0;
    // The length is taken at open, and each open restarts from the first element.
    m_length = m_array.length;
  }

  /** The next token in the token stream.
      @return the next token; return null if at the end */
  public Token next () {
    // Before any open, m_length is still 0, so next returns null.
    if (m_index < m_length) {
      Token result = TokenFactory.createInteger (m_array[m_index]);
      m_index++;
      return result;
    } else {
      return null;
    }
  }

  /** Closes the source. */
  public void close () {
  }

}
