package com.bea.xquery.zfilter.zfilterimpl;

import com.bea.xquery.zfilter.ZFilter;

/**
 * Gives the filter of this process.
 */
public class ZFilterConnection
{
  /**
   * The filter; once cloning is enabled on it, a new clone of it (its prolog and queries) on each
   * call, for another thread.
   */
  public static synchronized ZFilter getConnection()
  {
    if (s_filter == null) s_filter = new BEAZFilter();
    return s_filter.isCloningEnabled() ? s_filter.cloneFilter() : s_filter;
  }

  private static BEAZFilter s_filter;
}
