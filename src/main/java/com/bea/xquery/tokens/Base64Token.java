/*
 * A binary token; getValue returns its bytes as an array.
 */
package com.bea.xquery.tokens;

public interface Base64Token extends Token
{
  byte[] getValue();
}
