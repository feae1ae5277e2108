/*
 * An integer value held in a long, so limited to 64 bits.
 */
package com.bea.xquery.tokens;

public interface IntegerToken extends Token
{
  long getValue();
}
