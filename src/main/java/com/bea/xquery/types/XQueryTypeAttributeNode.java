package com.bea.xquery.types;

import com.bea.xquery.compiler.NameTest;
import com.bea.xquery.compiler.NodeTypeTest;

import java.util.Set;

/**
 * An attribute: attribute name { content }. It is no child of its element.
 */
public final class XQueryTypeAttributeNode extends XQueryTypeDeclNode
{
  /**
   * qualified: the name is in the target namespace (form="qualified" in a schema).
   */
  public static XQueryTypeNode of(NameTest name, boolean qualified, XQueryTypeReference content)
  {
    return new XQueryTypeAttributeNode(name, qualified, content);
  }

  XQueryTypeNode attributes(Set seen, boolean internal)
  {
    return internal ? this : null;
  }

  XQueryTypeNode children(Set seen, int depth)
  {
    return null;
  }

  XQueryTypeNode data()
  {
    return child().data();
  }

  XQueryTypeNode descendants(Set seen, boolean internal)
  {
    return null;
  }

  NodeTypeTest kindTest()
  {
    return NodeTypeTest.ATTRIBUTE_TEST;
  }

  private XQueryTypeAttributeNode(NameTest name, boolean qualified, XQueryTypeReference content)
  {
    super(name, qualified, content);
  }
} // XQueryTypeAttributeNode
