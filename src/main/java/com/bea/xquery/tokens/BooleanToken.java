/*
 * An atomic token holding one boolean value, read through getValue.
 */
package com.bea.xquery.tokens;

public interface BooleanToken extends Token
{
  boolean getValue();
}
