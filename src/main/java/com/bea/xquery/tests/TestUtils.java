/*
 * Test helpers: readQuery loads a whole query file through FileUtils.slurpFile, and
 * NullOutputStream discards every byte written.
 */
package com.bea.xquery.tests;

import com.bea.xquery.util.FileUtils;

import java.io.IOException;
import java.io.OutputStream;

public class TestUtils
{
  public static String readQuery(String file) throws IOException
  {
    return FileUtils.slurpFile(file);
  }

  /**
   * Drops everything written to it.
   */
  public static class NullOutputStream extends OutputStream
  {
    public void write(int b)
    {
    }
  }
}
