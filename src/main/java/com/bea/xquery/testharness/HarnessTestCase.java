package com.bea.xquery.testharness;

import junit.framework.TestCase;
import junit.framework.TestResult;

/**
 * A test that the TestHarness runs: it can be disabled, and it names itself in the results.
 */
public class HarnessTestCase extends TestCase
{
  public HarnessTestCase(String name)
  {
    super(name);
  }

  /**
   * A disabled test is reported, but not run.
   */
  public void run(TestResult result)
  {
    if (m_disabled) {
      result.startTest(this);
      result.endTest(this);
    } else {
      super.run(result);
    }
  }

  public void setDisabled(boolean disabled)
  {
    m_disabled = disabled;
  }

  public boolean isDisabled()
  {
    return m_disabled;
  }

  /**
   * The class name without its package, e.g. "XQueryTest".
   */
  public String classBasename()
  {
    String name = getClass().getName();
    return name.substring(name.lastIndexOf('.') + 1);
  }

  /**
   * The test's id in the results and the name of its output file: a test that is a method of its
   * class (method names repeat across classes) is prefixed with the class name, e.g.
   * "test_intersect.test1"; a data-driven test keeps its name.
   */
  public String fullName()
  {
    try {
      getClass().getMethod(getName(), new Class[0]);
      return classBasename() + "." + getName();
    } catch (NoSuchMethodException e) {
      return getName();
    }
  }

  public String getTitle()
  {
    return "";
  }

  public String getDetailMessage()
  {
    return null;
  }

  private boolean m_disabled = false;
}
