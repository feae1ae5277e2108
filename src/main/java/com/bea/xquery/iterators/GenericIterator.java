package com.bea.xquery.iterators;

import com.bea.xquery.exceptions.XQRLException;
import com.bea.xquery.tokens.Token;
import com.bea.xquery.types.XQueryType;
import com.bea.xquery.util.Grapher;
import com.bea.xquery.xdbc.Context;
import com.bea.xquery.xdbc.iterators.TokenIterator;

/**
 * Base of every runtime iterator. open() opens the sub-iterators, then calls init(); tokens come
 * from fetchNext() until it returns null; close() calls deinit(), then closes the sub-iterators.
 * One token can be looked at ahead with peekNext().
 */
public abstract class GenericIterator implements TokenIterator
{
  protected GenericIterator(Context context, TokenIterator[] subIters)
  {
    m_context = context;
    m_subIters = subIters == null ? new TokenIterator[0] : subIters;
  }

  public void open() throws XQRLException
  {
    if (m_open) close();
    for (int i = 0; i < m_subIters.length; i++) m_subIters[i].open();
    m_open = true;
    m_done = false;
    m_peeked = null;
    init();
  }

  public void close() throws XQRLException
  {
    if (!m_open) return;
    m_open = false;
    m_peeked = null;
    deinit();
    for (int i = 0; i < m_subIters.length; i++) m_subIters[i].close();
  }

  public boolean isOpen()
  {
    return m_open;
  }

  public Token next() throws XQRLException
  {
    Token t = peekNext();
    m_peeked = null;
    return t;
  }

  public Token peekNext() throws XQRLException
  {
    if (m_peeked == null && m_open && !m_done) {
      m_peeked = fetchNext();
      if (m_peeked == null) m_done = true;
    }
    return m_peeked;
  }

  public boolean hasNext() throws XQRLException
  {
    return peekNext() != null;
  }

  public void skipToNextNode() throws XQRLException
  {
    int depth = 1;
    Token t;
    while (depth > 0 && (t = next()) != null) {
      int k = t.getKind();
      if (k == Token.Kind.BEGIN_ELEMENT || k == Token.Kind.BEGIN_ATTRIBUTE || k == Token.Kind.BEGIN_DOCUMENT) depth++;
      else if (k == Token.Kind.END_ELEMENT || k == Token.Kind.END_ATTRIBUTE || k == Token.Kind.END_DOCUMENT) depth--;
    }
  }

  public XQueryType getXQueryType() throws XQRLException
  {
    return XQueryType.ANYTYPE;
  }

  public void setName(String name)
  {
    m_name = name;
  }

  public String getName()
  {
    return m_name;
  }

  public void setBeginTokenIndex(int index)
  {
  }

  public void setEndTokenIndex(int index)
  {
  }

  public Context getContext()
  {
    return m_context;
  }

  /**
   * Draws the plan: a node for this iterator (its class and name), a child for each input.
   */
  public void draw(Grapher g)
  {
    draw(g, new int[1]);
  }

  private String draw(Grapher g, int[] count)
  {
    String n = "i" + (count[0]++);
    g.node(n);
    String cls = getClass().getName();
    g.attribute(n, "class", cls.substring(cls.lastIndexOf('.') + 1));
    if (!m_name.equals("UNKNOWN")) g.attribute(n, "name", m_name);
    TokenIterator[] inputs = getInputs();
    for (int i = 0; i < inputs.length; i++) {
      String child;
      if (inputs[i] instanceof GenericIterator) child = ((GenericIterator)inputs[i]).draw(g, count);
      else {
        child = "i" + (count[0]++);
        g.node(child);
        g.attribute(child, "class", inputs[i] == null ? "null" : inputs[i].getClass().getName());
      }
      g.edge(n, child, "" + i, "");
    }
    return n;
  }

  /**
   * The iterators this one reads from, for draw(): the sub-iterators, unless a subclass keeps
   * others.
   */
  protected TokenIterator[] getInputs()
  {
    return m_subIters;
  }

  /**
   * Called by open() after the sub-iterators are open.
   */
  protected void init() throws XQRLException
  {
  }

  /**
   * The next token, or null at the end.
   */
  protected abstract Token fetchNext() throws XQRLException;

  /**
   * Called by close() before the sub-iterators are closed.
   */
  protected void deinit() throws XQRLException
  {
  }

  protected Context m_context;
  protected TokenIterator[] m_subIters;
  private String m_name = "UNKNOWN";
  private boolean m_open;
  private boolean m_done;
  private Token m_peeked;
}
