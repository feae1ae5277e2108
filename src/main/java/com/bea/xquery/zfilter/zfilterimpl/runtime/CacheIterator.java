package com.bea.xquery.zfilter.zfilterimpl.runtime;

import com.bea.xquery.exceptions.XQRLException;
import com.bea.xquery.iterators.GenericIterator;
import com.bea.xquery.iterators.MaterializedTokenStream;
import com.bea.xquery.tokens.Token;
import com.bea.xquery.xdbc.Context;
import com.bea.xquery.xdbc.iterators.TokenIterator;
import com.bea.xquery.xdbcimpl.XqueryStatement;

/**
 * The items of a shared expression: those the CacheManager holds for the statement's current
 * bindings of the expression's variables, or else those of its input, which are then kept there.
 */
public class CacheIterator extends GenericIterator
{
  /**
   * @param shared    the shared expression, the CacheManager's key
   * @param variables the names of the variables the input reads
   */
  public CacheIterator(Context context, TokenIterator input, Object shared, XqueryStatement statement, String[] variables)
  {
    super(context, null);
    m_input = input;
    m_shared = shared;
    m_statement = statement;
    m_variables = variables;
  }

  protected void init() throws XQRLException
  {
    Object[] bindings = new Object[m_variables.length];
    for (int i = 0; i < bindings.length; i++) bindings[i] = m_statement.getBinding(m_variables[i]);
    MaterializedTokenStream items = CacheManager.lookup(m_shared, bindings);
    if (items == null) {
      m_input.open();
      items = new MaterializedTokenStream(m_input, true);
      m_input.close();
      CacheManager.store(m_shared, bindings, items);
    }
    m_items = items.createIterator();
    m_items.open();
  }

  protected Token fetchNext() throws XQRLException
  {
    return m_items.next();
  }

  protected void deinit() throws XQRLException
  {
    if (m_items != null) m_items.close();
    m_items = null;
  }

  protected TokenIterator[] getInputs()
  {
    return new TokenIterator[] {m_input};
  }

  private final TokenIterator m_input;
  private final Object m_shared;
  private final XqueryStatement m_statement;
  private final String[] m_variables;
  private TokenIterator m_items;
}
