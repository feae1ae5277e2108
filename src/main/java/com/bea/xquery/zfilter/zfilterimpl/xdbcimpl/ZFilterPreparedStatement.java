package com.bea.xquery.zfilter.zfilterimpl.xdbcimpl;

import com.bea.xquery.compiler.Expression;
import com.bea.xquery.compiler.Variable;
import com.bea.xquery.exceptions.XQRLException;
import com.bea.xquery.xdbc.Connection;
import com.bea.xquery.xdbc.iterators.TokenIterator;
import com.bea.xquery.xdbcimpl.XqueryStatement;
import com.bea.xquery.zfilter.zfilterimpl.compiler.MultiQueryPlan;

/**
 * A statement that can be compiled into a MultiQueryPlan: its code then reads the subexpressions
 * it shares with the plan's other queries through the CacheManager.
 */
public class ZFilterPreparedStatement extends XqueryStatement
{
  public ZFilterPreparedStatement(Connection connection, String query) throws XQRLException
  {
    super(connection, query);
  }

  /**
   * Compiles the query and enters its expression into the plan.
   */
  public void compileQuery(MultiQueryPlan plan) throws XQRLException
  {
    compileQuery();
    plan.addQuery(getExpression());
    m_plan = plan;
  }

  public Expression getExpression() throws XQRLException
  {
    return m_root != null ? m_root : super.getExpression();
  }

  /**
   * The iterators of the query (its shared subexpressions wrapped after the first call); unopened.
   */
  public TokenIterator generateCode() throws XQRLException
  {
    return executeQuery();
  }

  public TokenIterator executeQuery() throws XQRLException
  {
    if (m_plan == null) return super.executeQuery();
    compileQuery();
    synchronized (this) {
      if (m_root == null) m_root = m_plan.share(super.getExpression(), this);
      return generate(m_root, m_root.getContext(), m_root.getFreeVariables(Variable.EXTERNAL));
    }
  }

  private MultiQueryPlan m_plan;
  private Expression m_root;
}
