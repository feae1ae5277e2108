/*
 * An atomic token holding a float; Values widens it for arithmetic.
 */
package com.bea.xquery.tokens;

public interface FloatToken extends Token
{
  float getValue();
}
