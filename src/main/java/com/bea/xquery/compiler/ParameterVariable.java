package com.bea.xquery.compiler;

import com.bea.xquery.xdbc.Context;

/**
 * A parameter of a function: bound by each call.
 */
public class ParameterVariable extends Variable
{
  public ParameterVariable(Context context, String name)
  {
    super(context, name, PARAMETER);
  }
}
