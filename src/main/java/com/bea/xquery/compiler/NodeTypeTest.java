/*
 * A closed set of kind tests: the constructor is private and equals is not overridden, so the
 * seven constants are the only instances and compare by identity. Each prints as its name followed
 * by (), and NodeTest.toString drops that final ) to insert a name test, giving element(name).
 */
package com.bea.xquery.compiler;

/**
 * The kind tests of a path step: node(), text(), comment(), processing-instruction(),
 * element(), attribute() and document-node().
 */
public final class NodeTypeTest
{
  public static final NodeTypeTest NODE_TEST = new NodeTypeTest("node");
  public static final NodeTypeTest TEXT_TEST = new NodeTypeTest("text");
  public static final NodeTypeTest COMMENT_TEST = new NodeTypeTest("comment");
  public static final NodeTypeTest PI_TEST = new NodeTypeTest("processing-instruction");
  public static final NodeTypeTest ELEMENT_TEST = new NodeTypeTest("element");
  public static final NodeTypeTest ATTRIBUTE_TEST = new NodeTypeTest("attribute");
  public static final NodeTypeTest DOCUMENT_TEST = new NodeTypeTest("document-node");

  public String toString()
  {
    return m_name + "()";
  }

  /**
   * Private, so callers use only the constants above.
   */
  private NodeTypeTest(String name)
  {
    m_name = name;
  }

  private final String m_name;
}
