package com.bea.xquery.compiler;

import com.bea.xquery.types.XQueryType;

/**
 * The types and operators that the compiler, the typechecker and the rewriting rules share and
 * compare with ==.
 */
public class CompilerConstants
{
  /**
   * What a parent step can give: no node, an element or a document.
   */
  public static final XQueryType PARENT_TYPE =
    XQueryType.alternateOf(XQueryType.alternateOf(XQueryType.ANYELEMENT, XQueryType.DOCUMENT), XQueryType.EMPTY);

  public static final XQueryType STRING_STAR = XQueryType.starOf(XQueryType.STRING);
}
