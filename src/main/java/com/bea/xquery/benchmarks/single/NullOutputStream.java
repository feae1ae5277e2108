package com.bea.xquery.benchmarks.single;

import java.io.OutputStream;

/**
 * Drops everything written to it; -q runs send System.out here.
 */
class NullOutputStream extends OutputStream
{
  public void write(int b)
  {
  }
}
