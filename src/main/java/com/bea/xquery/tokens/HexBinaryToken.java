/*
 * Binary data token; getValue returns the bytes as an array.
 */
package com.bea.xquery.tokens;

public interface HexBinaryToken extends Token
{
  byte[] getValue();
}
