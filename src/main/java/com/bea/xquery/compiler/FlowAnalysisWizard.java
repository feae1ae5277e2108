package com.bea.xquery.compiler;

import com.bea.xquery.util.HashFactory;

import java.util.List;
import java.util.Set;

/**
 * Where the nodes of an expression come from, for the rules on parent and root.
 */
public class FlowAnalysisWizard
{
  /**
   * The expressions whose nodes the argument of e navigates from: the start of each path in
   * its first argument.
   */
  public static Set getSources(Expression e)
  {
    Set s = HashFactory.createSet();
    List args = e instanceof FirstOrderExpression ? ((FirstOrderExpression)e).getArguments() : null;
    if (args != null && args.size() > 0) {
      Expression a = (Expression)args.get(0);
      while (a instanceof StepExpression) a = ((StepExpression)a).getInput();
      s.add(a);
    }
    return s;
  }

  /**
   * An expression giving the parents of e's nodes, or null when that cannot be told: a child or
   * attribute step without predicates over an expression whose nodes all have that child.
   * Nothing more is known here, so it gives null.
   */
  public static Expression getParent(Expression e)
  {
    return null;
  }
}
