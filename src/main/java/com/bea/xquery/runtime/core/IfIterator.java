/*
 * Chooses a branch in init by the effective boolean value of the condition and takes that branch's
 * items as the result through ItemIterator.items, so the other branch is never opened.
 */
package com.bea.xquery.runtime.core;

import com.bea.xquery.exceptions.XQRLException;
import com.bea.xquery.runtime.util.ItemList;
import com.bea.xquery.runtime.util.Values;
import com.bea.xquery.xdbc.Context;
import com.bea.xquery.xdbc.iterators.TokenIterator;

/**
 * if (condition) then e1 else e2: only the chosen branch is opened; its nodes stay in their
 * buffer.
 */
public class IfIterator extends ItemIterator
{
  public IfIterator(Context context, TokenIterator condition, TokenIterator thenIter, TokenIterator elseIter)
  {
    super(context, null);
    m_condition = condition;
    m_then = thenIter;
    m_else = elseIter;
  }

  protected void init() throws XQRLException
  {
    setResult(items(Values.ebv(ItemList.evaluate(m_condition)) ? m_then : m_else));
  }


  protected TokenIterator[] getInputs()
  {
    // All three are listed as inputs, though one open runs only the condition and one branch.
    return new TokenIterator[] {m_condition, m_then, m_else};
  }

  private final TokenIterator m_condition;
  private final TokenIterator m_then;
  private final TokenIterator m_else;
}
