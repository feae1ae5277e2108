package com.bea.xquery.zfilter.zfilterimpl.compiler;

import com.bea.xquery.compiler.Expression;
import com.bea.xquery.compiler.FlowAnalysisWizard;
import com.bea.xquery.util.HashFactory;
import com.bea.xquery.xdbcimpl.XqueryStatement;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The expressions of several queries and the subexpressions they have in common. A subexpression
 * that reads no variables but external ones (such as a path from $doc), and that equals one of
 * another query (or of the same) up to the names of the variables bound inside, is evaluated
 * once for the same bindings: its iterators read its items through the CacheManager.
 */
public class MultiQueryPlan
{
  /**
   * A subexpression and how often it occurs in the queries; the first occurrence stands for all.
   */
  static final class Shared
  {
    Shared(Expression expression)
    {
      m_expression = expression;
    }

    public String toString()
    {
      return "Shared #" + m_id + ", used " + m_uses + " times: " + m_expression;
    }

    final Expression m_expression;
    int m_uses = 1;
    int m_id;
  }

  public MultiQueryPlan()
  {
  }

  /**
   * Enters the compiled expression of a query.
   */
  public synchronized void addQuery(Expression query)
  {
    m_queries.add(query);
    enter(query);
  }

  private void enter(Expression e)
  {
    if (shareable(e)) {
      String key = e.hashKey();
      List bucket = (List)m_buckets.get(key);
      if (bucket == null) m_buckets.put(key, bucket = new ArrayList());
      for (Iterator i = bucket.iterator(); i.hasNext(); ) {
        Shared s = (Shared)i.next();
        if (s.m_expression.exprEquals(e) != null) {
          if (++s.m_uses == 2) {
            s.m_id = m_shared.size() + 1;
            m_shared.add(s);
          }
          m_nodes.put(e, s);
          return;
        }
      }
      Shared s = new Shared(e);
      bucket.add(s);
      m_nodes.put(e, s);
    }
    for (Iterator i = e.getChildren().iterator(); i.hasNext(); ) enter((Expression)i.next());
  }

  /**
   * Whether e can be evaluated once for all its uses: it has subexpressions, reads external
   * variables only, and makes no new nodes (FlowAnalysisWizard.isClosed).
   */
  private static boolean shareable(Expression e)
  {
    return !e.getChildren().isEmpty() && FlowAnalysisWizard.isClosed(e);
  }

  /**
   * The expression of a query of this plan for running: each subexpression it shares is wrapped
   * so that it reads its items through the CacheManager, for the bindings of the statement
   * given. Returns the new root.
   */
  public synchronized Expression share(Expression e, XqueryStatement statement)
  {
    List children = e.getChildren();
    for (int i = 0; i < children.size(); i++) {
      Expression c = (Expression)children.get(i), n = share(c, statement);
      if (n != c) e.replaceDescendant(c, n);
    }
    Shared s = (Shared)m_nodes.get(e);
    return s != null && s.m_uses > 1 ? new CachedExpression(e, s, statement) : e;
  }

  /**
   * Prints each query with the shared subexpressions it uses, then the shared subexpressions.
   */
  public synchronized void printMultiQueryPlan()
  {
    for (int i = 0; i < m_queries.size(); i++) {
      StringBuffer sb = new StringBuffer();
      addShared((Expression)m_queries.get(i), sb);
      System.out.println("Query " + (i + 1) + ": " + m_queries.get(i));
      if (sb.length() > 0) System.out.println("  shares" + sb);
    }
    for (int i = 0; i < m_shared.size(); i++) System.out.println(m_shared.get(i));
  }

  private void addShared(Expression e, StringBuffer sb)
  {
    Shared s = (Shared)m_nodes.get(e);
    if (s != null && s.m_uses > 1) sb.append(" #").append(s.m_id);
    for (Iterator i = e.getChildren().iterator(); i.hasNext(); ) addShared((Expression)i.next(), sb);
  }

  private final List m_queries = new ArrayList();
  private final Map m_buckets = HashFactory.createMap();
  private final Map m_nodes = new IdentityHashMap();
  private final List m_shared = new ArrayList();
}
