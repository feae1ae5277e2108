package com.bea.xquery.rewriting;

import com.bea.xquery.compiler.Expression;
import com.bea.xquery.exceptions.XQRLException;
import com.bea.xquery.xdbc.Context;

import java.util.List;

/**
 * Applies the rules to the expression tree of a query. Each group of rules in turn is applied to
 * every expression of the tree until none changes it: Rule21 pushes unordered down before Rule22
 * drops what is left of it, and Rule28 indexes the parent and root operators that the others
 * left. Then each rule's finalRewrite runs on the whole tree.
 */
public class Rewriter
{
  public static Expression rewrite(Expression root, Context context) throws XQRLException
  {
    return rewrite(root, context, new BasicRule[][] {
      {new Rule5(), new Rule10(), new Rule19(), new Rule20(), new Rule21(), new Rule30(), new Rule31()},
      {new Rule22()},
      {new Rule28()}});
  }

  static Expression rewrite(Expression root, Context context, BasicRule[][] groups) throws XQRLException
  {
    for (int g = 0; g < groups.length; g++) {
      for (int i = 0; i < groups[g].length; i++) groups[g][i].setContext(context);
      Expression[] r = {root};
      while (apply(r, r[0], groups[g]));
      root = r[0];
    }
    for (int g = 0; g < groups.length; g++)
      for (int i = 0; i < groups[g].length; i++) root = groups[g][i].finalRewrite(root);
    return root;
  }

  /**
   * Applies the rules to e and its descendants, e first, until one changes the tree (whose root
   * is r[0]); false if none does.
   */
  private static boolean apply(Expression[] r, Expression e, BasicRule[] rules) throws XQRLException
  {
    for (int i = 0; i < rules.length; i++) {
      Expression n = rules[i].rewrite(e);
      if (n == null) continue;
      if (n != e) r[0] = r[0].replaceDescendant(e, n);
      return true;
    }
    List children = e.getChildren();
    for (int i = 0; i < children.size(); i++)
      if (apply(r, (Expression)children.get(i), rules)) return true;
    return false;
  }
}
