package com.bea.xquery.compiler;

import com.bea.xquery.operators.BaseOperator;
import com.bea.xquery.operators.Operator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Helpers of the rewriting rules.
 */
public class CompilerTools
{
  /**
   * The elements of a that are in b, in a's order.
   */
  public static Collection intersection(List a, Collection b)
  {
    List l = new ArrayList();
    for (Iterator i = a.iterator(); i.hasNext(); ) {
      Object o = i.next();
      if (b.contains(o)) l.add(o);
    }
    return l;
  }

  /**
   * Whether each evaluation of e may give new nodes: it has a constructor or calls a function
   * that is not built in (whose body may construct) or a built-in one that creates nodes.
   */
  public static boolean createsNewNodes(Expression e)
  {
    char k = e.getExpressionKind();
    if (k == '\u0005' || k == '\u0006') return true;
    if (k == '\u0002') {
      Operator op = ((FirstOrderExpression)e).getOperator();
      if (!(op instanceof BaseOperator) || op.createsNewNodes()) return true;
    }
    for (Iterator i = e.getChildren().iterator(); i.hasNext(); )
      if (createsNewNodes((Expression)i.next())) return true;
    return false;
  }
}
