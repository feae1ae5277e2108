package com.bea.xquery.util;

/**
 * A printf format for one integer: "%d", or "%0Nd" for a width of N filled with zeros.
 */
public class PrintfFormat
{
  public PrintfFormat(String format)
  {
    m_format = format;
  }

  public String sprintf(int i)
  {
    return String.format(m_format, new Object[] {Integer.valueOf(i)});
  }

  private final String m_format;
}
