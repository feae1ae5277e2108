package com.bea.xquery.compiler;

import com.bea.xquery.operators.Operator;
import com.bea.xquery.types.XQueryType;
import com.bea.xquery.xdbc.Context;

/**
 * The types and operators that the compiler, the typechecker and the rewriting rules share and
 * compare with ==. The operators are those of the built-in context.
 */
public class CompilerConstants
{
  /**
   * What a parent step can give: no node, an element or a document.
   */
  public static final XQueryType PARENT_TYPE =
    XQueryType.alternateOf(XQueryType.alternateOf(XQueryType.ANYELEMENT, XQueryType.DOCUMENT), XQueryType.EMPTY);

  public static final XQueryType STRING_STAR = XQueryType.starOf(XQueryType.STRING);

  public static final String XF = "http://www.w3.org/2002/08/xquery-functions";
  public static final String OP = "http://www.w3.org/2002/08/xquery-operators";

  public static final Operator SORT_DOCORDER = Context.getBuiltinOperator(OP, "sort-docorder");
  public static final Operator DISTINCT_SORTED = Context.getBuiltinOperator(OP, "distinct-sorted");
  public static final Operator DISTINCT_UNSORTED = Context.getBuiltinOperator(OP, "distinct-unsorted");
  public static final Operator UNORDERED = Context.getBuiltinOperator(XF, "unordered");
  public static final Operator CONCATENATE = Context.getBuiltinOperator(OP, "concatenate");
  public static final Operator PARENT = Context.getBuiltinOperator(OP, "parent");
  public static final Operator ROOT = Context.getBuiltinOperator(OP, "root");
  public static final Operator COUNT = Context.getBuiltinOperator(XF, "count");
  public static final Operator MIN = Context.getBuiltinOperator(XF, "min");
  public static final Operator MAX = Context.getBuiltinOperator(XF, "max");
  public static final Operator SUM = Context.getBuiltinOperator(XF, "sum");
  public static final Operator EMPTY = Context.getBuiltinOperator(XF, "empty");
  public static final Operator AVG = Context.getBuiltinOperator(XF, "avg");
}
