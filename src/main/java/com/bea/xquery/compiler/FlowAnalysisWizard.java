package com.bea.xquery.compiler;

import com.bea.xquery.runtime.nodes.StepIterator;
import com.bea.xquery.util.HashFactory;
import com.bea.xquery.xdbc.Context;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Where the nodes of an expression come from, for the rules on parent and root.
 */
public class FlowAnalysisWizard
{
  /**
   * The expressions whose nodes the first argument of e holds: followed through paths,
   * variables, FLWR returns, sorts, conditionals, sequences made with ',' and the operators
   * that pass nodes on. Only sources that can be evaluated once before the whole query are
   * given: those that use no variable but external ones and construct no node.
   */
  public static Set getSources(Expression e)
  {
    Set s = HashFactory.createSet();
    List args = e instanceof FirstOrderExpression ? ((FirstOrderExpression)e).getArguments() : null;
    if (args != null && args.size() > 0) addSources((Expression)args.get(0), s);
    return s;
  }

  private static void addSources(Expression e, Set s)
  {
    List children = e.getChildren();
    switch (e.getExpressionKind()) {
    case '\u0002':
      Object op = ((FirstOrderExpression)e).getOperator();
      if (op != CompilerConstants.PARENT && op != CompilerConstants.ROOT && op != CompilerConstants.UNORDERED &&
          op != CompilerConstants.SORT_DOCORDER && op != CompilerConstants.DISTINCT_SORTED &&
          op != CompilerConstants.DISTINCT_UNSORTED && op != CompilerConstants.CONCATENATE) break;
      for (Iterator i = children.iterator(); i.hasNext(); ) addSources((Expression)i.next(), s);
      return;
    case '\u0003':
      addSources(((FLWRExpression)e).getReturn(), s);
      return;
    case '\u0004':
      addSources((Expression)children.get(1), s);
      addSources((Expression)children.get(2), s);
      return;
    case '\u0007':
    case '\u0008':
    case '\n':
      addSources((Expression)children.get(0), s);
      return;
    case '\u000b':
      if (!(e instanceof ForLetVariable) || ((ForLetVariable)e).getSequence() == null) break;
      addSources(((ForLetVariable)e).getSequence(), s);
      return;
    }
    if (isClosed(e)) s.add(e);
  }

  /**
   * Whether e reads no variables but external ones and makes no new nodes.
   */
  public static boolean isClosed(Expression e)
  {
    return !CompilerTools.createsNewNodes(e) &&
           e.getFreeVariables(Variable.EXTERNAL).size() == e.getFreeVariables().size();
  }

  /**
   * An expression giving the parents of e's nodes, or null when that cannot be told: for a
   * child or attribute step without predicates over an input in document order without
   * repeats, the nodes of the input that have such a child or attribute.
   */
  public static Expression getParent(Expression e)
  {
    if (!(e instanceof StepExpression)) return null;
    StepExpression step = (StepExpression)e;
    Expression in = step.getInput();
    if (step.getAxis() != StepIterator.CHILD && step.getAxis() != StepIterator.ATTRIBUTE ||
        step.getPredicates().size() > 0 || !in.returnsResultsInDocOrder() || in.returnsDuplicates()) return null;
    Context c = e.getContext();
    StepExpression filter = new StepExpression(c, in, StepIterator.FILTER, StepIterator.NODE, "", null, false);
    ForLetVariable dot = new ForLetVariable(c, "$$dot", null, Variable.FOR);
    filter.addPredicate(dot, new Variable(c, "$$position", Variable.FOR), new Variable(c, "$$last", Variable.FOR),
                        step.over(dot));
    return filter;
  }
}
