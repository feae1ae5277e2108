package com.bea.xquery.testharness;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;

/**
 * Measures the user CPU time of the current thread, in milliseconds, from the last start() to
 * stop(), or up to now while running.
 */
public class Stopwatch
{
  public Stopwatch start()
  {
    m_start = now();
    m_running = true;
    return this;
  }

  public void stop()
  {
    if (m_running) m_elapsed = now() - m_start;
    m_running = false;
  }

  public void reset()
  {
    m_elapsed = 0;
    m_running = false;
  }

  public long getElapsedUserTime()
  {
    return (m_running ? now() - m_start : m_elapsed) / 1000000;
  }

  private static long now()
  {
    return m_bean.isCurrentThreadCpuTimeSupported() ? m_bean.getCurrentThreadUserTime() : System.nanoTime();
  }

  private long m_start;
  private long m_elapsed;
  private boolean m_running;
  private static final ThreadMXBean m_bean = ManagementFactory.getThreadMXBean();
}
