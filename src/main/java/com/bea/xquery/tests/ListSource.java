package com.bea.xquery.tests;

import com.bea.xquery.tokens.Token;
import com.bea.xquery.tokens.TokenFactory;
import com.bea.xquery.xdbc.iterators.TokenSource;

import java.util.Iterator;
import java.util.List;

/**
 * Token source that yields each list element as a string token, in order.
 */
class ListSource implements TokenSource {

  /** The wrapped List */
  private List m_list;

  /** The iterator over the wrapped List */
  private Iterator m_iterator;

  /** Wraps the specified List. */
  public ListSource (List inList) {
    m_list = inList;
  }

  /** Opens the source for processing. Prepares the token source
      for subsequent calls to next. */
  public void open () {
    // Each open starts a fresh pass from the first element.
    m_iterator = m_list.iterator();
  }

  /** The next token in the token stream.
      @return the next token; return null if at the end */
  public Token next () {
    if (m_iterator.hasNext()) {
      Object nextObj = m_iterator.next();
      // A null element returns null, the same value that marks the end, so later elements are not
      // delivered.
      if (nextObj == null) return null;
      else return TokenFactory.createString (nextObj.toString());
    } else {
      return null;
    }
  }

  /** Closes the source. */
  public void close () {
  }

}
