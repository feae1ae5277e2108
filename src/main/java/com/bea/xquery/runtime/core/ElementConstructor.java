package com.bea.xquery.runtime.core;

import com.bea.xquery.exceptions.XQRLException;
import com.bea.xquery.iterators.GenericIterator;
import com.bea.xquery.runtime.util.ItemList;
import com.bea.xquery.runtime.util.TokenBuffer;
import com.bea.xquery.tokens.BeginAttributeToken;
import com.bea.xquery.tokens.BeginElementToken;
import com.bea.xquery.tokens.QNameToken;
import com.bea.xquery.tokens.Token;
import com.bea.xquery.tokens.TokenFactory;
import com.bea.xquery.xdbc.Context;
import com.bea.xquery.xdbc.iterators.TokenIterator;

/**
 * A new element: its namespaces, its attributes (from the attribute constructors and the
 * attribute nodes of the content), then its content. Nodes of the content are copied with new
 * begin tokens (new identities); the atomic values of one enclosed expression become one text
 * node, separated by spaces; a document in the content gives its children.
 */
public class ElementConstructor extends GenericIterator
{
  public ElementConstructor(Context context, QNameToken name, Token[] namespaces, TokenIterator[] attributes,
                            TokenIterator[] content)
  {
    super(context, null);
    m_name = name;
    m_namespaces = namespaces;
    m_attributes = attributes;
    m_content = content;
  }

  protected void init() throws XQRLException
  {
    TokenBuffer b = new TokenBuffer(), body = new TokenBuffer();
    b.add(TokenFactory.createBeginElement(m_name, null));
    for (int i = 0; i < m_namespaces.length; i++) b.add(m_namespaces[i]);
    for (int i = 0; i < m_attributes.length; i++) copy(ItemList.evaluate(m_attributes[i]), b, b);
    for (int i = 0; i < m_content.length; i++) copy(ItemList.evaluate(m_content[i]), b, body);
    for (int i = 0; i < body.size(); i++) b.add(body.get(i));
    b.add(TokenFactory.createEndElement());
    m_buffer = b;
    m_pos = 0;
  }

  /**
   * Copies the items of l: attributes to attrs, the rest to body.
   */
  private static void copy(ItemList l, TokenBuffer attrs, TokenBuffer body) throws XQRLException
  {
    StringBuffer text = null;
    for (int i = 0; i < l.size(); i++) {
      if (!l.isNode(i)) {
        if (text == null) text = new StringBuffer();
        else text.append(' ');
        text.append(l.first(i).toString());
        continue;
      }
      if (text != null) body.add(TokenFactory.createText(TokenFactory.createPCData(text.toString())));
      text = null;
      copyNode(l, i, l.first(i).getKind() == Token.Kind.BEGIN_ATTRIBUTE ? attrs : body, false);
    }
    if (text != null) body.add(TokenFactory.createText(TokenFactory.createPCData(text.toString())));
  }

  /**
   * Copies node i of l to out with new begin tokens; a document gives its children unless
   * whole.
   */
  public static void copyNode(ItemList l, int i, TokenBuffer out, boolean whole)
  {
    TokenBuffer in = l.getBuffer();
    int s = l.start(i), e = l.end(i);
    if (in.get(s).getKind() == Token.Kind.BEGIN_DOCUMENT && !whole) {
      s++;
      e--;
    }
    for (int j = s; j < e; j++) {
      Token t = in.get(j);
      int k = t.getKind();
      if (k == Token.Kind.BEGIN_ELEMENT) t = TokenFactory.createBeginElement(((BeginElementToken)t).getQName(), null);
      else if (k == Token.Kind.BEGIN_ATTRIBUTE) t = TokenFactory.createBeginAttribute(((BeginAttributeToken)t).getQName(), null);
      else if (k == Token.Kind.BEGIN_DOCUMENT) t = TokenFactory.createBeginDocument();
      out.add(t);
    }
  }

  protected Token fetchNext()
  {
    return m_pos < m_buffer.size() ? m_buffer.get(m_pos++) : null;
  }

  protected void deinit()
  {
    m_buffer = null;
  }


  protected TokenIterator[] getInputs()
  {
    TokenIterator[] l = new TokenIterator[m_attributes.length + m_content.length];
    System.arraycopy(m_attributes, 0, l, 0, m_attributes.length);
    System.arraycopy(m_content, 0, l, m_attributes.length, m_content.length);
    return l;
  }

  private final QNameToken m_name;
  private final Token[] m_namespaces;
  private final TokenIterator[] m_attributes;
  private final TokenIterator[] m_content;
  private TokenBuffer m_buffer;
  private int m_pos;
}
