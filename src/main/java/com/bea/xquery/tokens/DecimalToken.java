/*
 * A decimal value held as a BigDecimal, so precision is unbounded.
 */
package com.bea.xquery.tokens;

import java.math.BigDecimal;

public interface DecimalToken extends Token
{
  BigDecimal getValue();
}
