package com.bea.xquery.runtime.core;

import com.bea.xquery.exceptions.XQRLException;
import com.bea.xquery.iterators.GenericIterator;
import com.bea.xquery.runtime.util.ItemList;
import com.bea.xquery.tokens.Token;
import com.bea.xquery.types.XQueryType;
import com.bea.xquery.xdbc.Context;
import com.bea.xquery.xdbc.iterators.TokenIterator;
import com.bea.xquery.xdbcimpl.XqueryStatement;

import java.util.Iterator;
import java.util.Map;

/**
 * The root of a query's iterators, as executeQuery() returns it. Each open() reads the
 * statement's current bindings: an atomic value, or the items of a bound iterator, which is
 * opened, read and closed; then the query runs on them.
 */
public class QueryIterator extends GenericIterator
{
  /**
   * @param externals the references of each external variable, by name
   */
  public QueryIterator(Context context, XqueryStatement statement, TokenIterator body, Map externals, XQueryType type)
  {
    super(context, new TokenIterator[] {body});
    m_statement = statement;
    m_externals = externals;
    m_type = type;
  }

  public void open() throws XQRLException
  {
    if (isOpen()) close();
    for (Iterator i = m_externals.entrySet().iterator(); i.hasNext(); ) {
      Map.Entry e = (Map.Entry)i.next();
      Object v = m_statement.getBinding((String)e.getKey());
      if (v == null) continue;
      ItemList l = v instanceof Token ? ItemList.of((Token)v) : ItemList.evaluate((TokenIterator)v);
      RTVariable.set((RTVariable[])e.getValue(), l, 0, l.size());
    }
    super.open();
  }

  protected Token fetchNext() throws XQRLException
  {
    return m_subIters[0].next();
  }

  public XQueryType getXQueryType()
  {
    return m_type;
  }

  private final XqueryStatement m_statement;
  private final Map m_externals;
  private final XQueryType m_type;
}
