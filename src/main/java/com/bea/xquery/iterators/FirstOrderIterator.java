package com.bea.xquery.iterators;

import com.bea.xquery.xdbc.Context;
import com.bea.xquery.xdbc.iterators.TokenIterator;

/**
 * Base of the iterators of functions, built-in and external: the arguments are the
 * sub-iterators, open when init() runs. An external function's class is created by name
 * through this constructor.
 */
public abstract class FirstOrderIterator extends GenericIterator
{
  public FirstOrderIterator(Context context, TokenIterator[] args)
  {
    super(context, args);
  }
}
