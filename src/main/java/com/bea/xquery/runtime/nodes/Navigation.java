/*
 * Parent and root operators as StepIterator subclasses: each steps from its single input on its
 * axis, with a test matching any node and no predicates.
 */
package com.bea.xquery.runtime.nodes;

import com.bea.xquery.runtime.core.RTVariable;
import com.bea.xquery.xdbc.Context;
import com.bea.xquery.xdbc.iterators.TokenIterator;

/**
 * The parent and root operators: steps on the parent and root axes.
 */
public final class Navigation
{
  private Navigation()
  {
  }

  public static class Parent extends StepIterator
  {
    public Parent(Context c, TokenIterator[] a)
    {
      // The three empty reference arrays match the zero predicates, since predicate p reads
      // m_refs[0..2][p].
      super(c, a[0], PARENT, NODE, "", null, true, new RTVariable[3][0][], new TokenIterator[0]);
    }
  }

  public static class Root extends StepIterator
  {
    public Root(Context c, TokenIterator[] a)
    {
      super(c, a[0], ROOT, NODE, "", null, true, new RTVariable[3][0][], new TokenIterator[0]);
    }
  }
}
