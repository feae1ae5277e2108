package com.bea.xquery.runtime.numeric;

import java.math.BigDecimal;

/**
 * Rounding as xf:round does it: to the nearest integer, halves towards positive infinity.
 */
public class Round
{
  public static long round(BigDecimal d)
  {
    return d.add(HALF).setScale(0, BigDecimal.ROUND_FLOOR).longValue();
  }

  private static final BigDecimal HALF = new BigDecimal("0.5");
}
