/*
 * An atomic token holding a double; Values reads DOUBLE kinds through it.
 */
package com.bea.xquery.tokens;

public interface DoubleToken extends Token
{
  double getValue();
}
