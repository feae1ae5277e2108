package com.bea.xquery.types;

import com.bea.xquery.compiler.NameTest;
import com.bea.xquery.compiler.NodeTest;
import com.bea.xquery.compiler.NodeTypeTest;
import com.bea.xquery.exceptions.XQRLException;
import com.bea.xquery.schema.Constants;

import java.util.Set;

/**
 * An element or attribute: a name, which may be a wildcard, and the type of the content.
 */
abstract class XQueryTypeDeclNode extends XQueryTypeNode
{
  public boolean equals(Object o)
  {
    if (o == this) return true;
    if (o == null || o.getClass() != getClass()) return false;
    XQueryTypeDeclNode d = (XQueryTypeDeclNode)o;
    return m_name.equals(d.m_name) && m_content.equals(d.m_content);
  }

  public int hashCode()
  {
    return m_name.hashCode() + m_content.hashCode();
  }

  XQueryTypeDeclNode(NameTest name, boolean qualified, XQueryTypeReference content)
  {
    m_name = name;
    m_qualified = qualified;
    m_content = content;
  }

  XQueryTypeNode child()
  {
    return contentType().asTree();
  }

  boolean clearToString()
  {
    if (!super.clearToString()) return false;
    m_content.clearToString();
    return true;
  }

  XQueryType contentType()
  {
    return m_content.effectiveType();
  }

  /**
   * A subtype has a name that the other's name test takes in, and a content that is a subtype.
   */
  boolean isSubtypeOf(XQueryTypeNode n)
  {
    if (super.isSubtypeOf(n)) return true;
    if (n.getClass() != getClass()) return false;
    XQueryTypeDeclNode d = (XQueryTypeDeclNode)n;
    return d.m_name.subsumes(m_name) && m_content.isSubtypeOf(d.m_content);
  }

  /**
   * The node test of this kind of node.
   */
  abstract NodeTypeTest kindTest();

  XQueryTypeNode matchNodeTest(NodeTest nt)
  {
    NodeTypeTest t = nt.getTypeTest();
    return t == NodeTypeTest.NODE_TEST ||
           (t == kindTest() && (nt.getNameTest() == null || nt.getNameTest().subsumes(m_name))) ? this : null;
  }

  NameTest nameTest()
  {
    return m_name;
  }

  void toSchema(SchemaGenerator sg, int flags) throws XQRLException
  {
    boolean top = sg.isTopLevel();
    sg.putBeginElement(kindTest() == NodeTypeTest.ELEMENT_TEST ? Constants.Schema.ELEMENT : Constants.Schema.ATTRIBUTE, flags);
    if (m_name.getKind() == NameTest.NAME) sg.putAttribute("name", m_name.getLocalName());
    if (top && m_name.getURI() != null) sg.setTargetNamespace(m_name.getURI().getValue());
    if (m_qualified && !top) sg.putAttribute("form", "qualified");
    toSchemaContent(sg);
    sg.putEndElement();
  }

  /**
   * Writes the type of the content, as an attribute or as an anonymous type.
   */
  void toSchemaContent(SchemaGenerator sg) throws XQRLException
  {
    m_content.toSchema(sg);
  }

  String toString(Set seen)
  {
    if (m_toString != null) return m_toString;
    String s = kindTest().toString();
    return new StringBuffer().append(s.substring(0, s.length() - 2)).append(' ').append(m_name)
                             .append(" { ").append(m_content.toString(seen)).append(" }").toString();
  }

  private final NameTest m_name;
  private final boolean m_qualified;
  private final XQueryTypeReference m_content;
} // XQueryTypeDeclNode
