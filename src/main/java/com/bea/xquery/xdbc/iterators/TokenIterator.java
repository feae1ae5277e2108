package com.bea.xquery.xdbc.iterators;

import com.bea.xquery.exceptions.XQRLException;
import com.bea.xquery.tokens.Token;
import com.bea.xquery.types.XQueryType;

/**
 * A stream of tokens. It gives nothing until it is opened; next() returns null at the end and
 * keeps doing so; open() after close() starts again.
 */
public interface TokenIterator
{
  void open() throws XQRLException;

  boolean isOpen();

  boolean hasNext() throws XQRLException;

  Token peekNext() throws XQRLException;

  Token next() throws XQRLException;

  /**
   * Skips the rest of the node whose begin token was read last.
   */
  void skipToNextNode() throws XQRLException;

  void close() throws XQRLException;

  XQueryType getXQueryType() throws XQRLException;

  void setName(String name);

  String getName();

  void setBeginTokenIndex(int index);

  void setEndTokenIndex(int index);
}
