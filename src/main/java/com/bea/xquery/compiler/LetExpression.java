/*
 * Builds a let clause as a one-variable FLWRExpression, with a null position counter, no where
 * clause and the body as its return.
 */
package com.bea.xquery.compiler;

import com.bea.xquery.xdbc.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * let var := sequence return body.
 */
public class LetExpression extends FLWRExpression
{
  public LetExpression(Context context, ForLetVariable var, Expression body)
  {
    super(context, list(var), list(null), null, body);
  }

  private static List list(Object o)
  {
    List l = new ArrayList();
    l.add(o);
    return l;
  }
}
