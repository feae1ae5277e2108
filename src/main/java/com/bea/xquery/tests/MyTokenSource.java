/*
 * Supplies a fixed in-memory token stream: the constructor builds two employee elements as a flat
 * list of begin, text and end tokens, each element holding a name and an id child with text.
 * Callers call open, then next until it returns null, then close. Both open and close only reset
 * the shared cursor to the start, so the same tokens can be replayed.
 */
package com.bea.xquery.tests;

import com.bea.xquery.exceptions.XQRLException;
import com.bea.xquery.tokens.QNameToken;
import com.bea.xquery.tokens.Token;
import com.bea.xquery.tokens.TokenFactory;
import com.bea.xquery.types.XQueryType;
import com.bea.xquery.xdbc.iterators.TokenSource;

import java.util.ArrayList;

class MyTokenSource implements TokenSource {
  private ArrayList tokens = new ArrayList();
  /**
   * Cursor into tokens; next returns the token at this index and then advances it.
   */
  private int i;
  
  MyTokenSource() throws XQRLException {
    QNameToken employee = TokenFactory.createQName("employee");
    QNameToken name = TokenFactory.createQName("name");    
    QNameToken id = TokenFactory.createQName("id");

    // End tokens carry no name, so each createEndElement closes the most recent open element and
    // nesting is carried only by list order.
    tokens.add(TokenFactory.createBeginElement(employee, XQueryType.ANYTYPE.name()));
      tokens.add(TokenFactory.createBeginElement(name, XQueryType.STRING.name()));
        tokens.add(TokenFactory.createText(TokenFactory.createPCData(new StringBuffer("Bill"))));
      tokens.add(TokenFactory.createEndElement());
      tokens.add(TokenFactory.createBeginElement(id, XQueryType.STRING.name()));
        tokens.add(TokenFactory.createText(TokenFactory.createPCData(new StringBuffer("1"))));
      tokens.add(TokenFactory.createEndElement());
    tokens.add(TokenFactory.createEndElement());
                
    tokens.add(TokenFactory.createBeginElement(employee, XQueryType.ANYTYPE.name()));
      tokens.add(TokenFactory.createBeginElement(name, XQueryType.STRING.name()));
        tokens.add(TokenFactory.createText(TokenFactory.createPCData(new StringBuffer("John"))));
      tokens.add(TokenFactory.createEndElement());    
      tokens.add(TokenFactory.createBeginElement(id, XQueryType.STRING.name()));
        tokens.add(TokenFactory.createText(TokenFactory.createPCData(new StringBuffer("2"))));
      tokens.add(TokenFactory.createEndElement());
    tokens.add(TokenFactory.createEndElement());
  }
  public void open() {
	i = 0;
  }
    
  public Token next() {
    // After the sixteenth token (eight per employee), i equals the size and null marks the end of
    // the stream.
    if (i == tokens.size())
      return null;
    else
      return (Token)tokens.get(i++);
  }

  public void close() {
    i = 0;
  }

}
