package com.bea.xquery.compiler;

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
}
