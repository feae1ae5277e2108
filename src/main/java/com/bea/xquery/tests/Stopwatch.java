package com.bea.xquery.tests;

/**
 * Wall-clock time in milliseconds between the last start() and stop(), or up to now while running.
 */
public class Stopwatch
{
  public Stopwatch start()
  {
    m_start = System.currentTimeMillis();
    m_stop = -1;
    return this;
  }

  public void stop()
  {
    m_stop = System.currentTimeMillis();
  }

  public long getElapsedTime()
  {
    return (m_stop < 0 ? System.currentTimeMillis() : m_stop) - m_start;
  }

  private long m_start = System.currentTimeMillis();
  private long m_stop = -1;
}
