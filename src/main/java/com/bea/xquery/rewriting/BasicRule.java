package com.bea.xquery.rewriting;

import com.bea.xquery.compiler.Expression;
import com.bea.xquery.exceptions.XQRLException;
import com.bea.xquery.xdbc.Context;

/**
 * A rewriting rule. rewrite() is applied to each expression until no rule changes the tree: it
 * returns null for no change, else the expression to put in place of its argument (which may be
 * the argument, changed in place). finalRewrite() then runs once on the whole tree.
 */
public abstract class BasicRule
{
  protected BasicRule()
  {
  }

  protected abstract String getRuleName();

  public abstract Expression rewrite(Expression e) throws XQRLException;

  protected Expression finalRewrite(Expression e) throws XQRLException
  {
    return e;
  }

  public void setContext(Context context)
  {
    this.context = context;
  }

  /**
   * The context of the query being rewritten, for the expressions a rule creates.
   */
  protected Context context;
}
