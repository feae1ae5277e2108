package com.bea.xquery.compiler;

/**
 * A kind test with an optional name: element(name), attribute(name), or a kind alone.
 */
public class NodeTest
{
  /**
   * nameTest may be null: then any name passes.
   */
  public NodeTest(NodeTypeTest typeTest, NameTest nameTest)
  {
    m_typeTest = typeTest;
    m_nameTest = nameTest;
  }

  public NodeTypeTest getTypeTest()
  {
    return m_typeTest;
  }

  public NameTest getNameTest()
  {
    return m_nameTest;
  }

  public String toString()
  {
    String s = m_typeTest.toString();
    return m_nameTest == null ? s : s.substring(0, s.length() - 1) + m_nameTest + ")";
  }

  private final NodeTypeTest m_typeTest;
  private final NameTest m_nameTest;
}
