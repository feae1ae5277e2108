/*
 * Represents an atomic value as a type node that wraps one simple type: it is its own data,
 * matches no node test, and is written to a schema as a typed element. Two such nodes are equal
 * only when they hold the very same simple type object.
 */
package com.bea.xquery.types;

import com.bea.xquery.compiler.NodeTest;
import com.bea.xquery.exceptions.XQRLException;
import com.bea.xquery.schema.Constants;
import com.bea.xquery.tokens.QNameToken;

import java.util.Set;

/**
 * An atomic value of a simple type. It prints as the name of the type.
 */
final class XQueryTypeAtomicNode extends XQueryTypeNode
{
  static XQueryTypeNode of(XQuerySimpleType t)
  {
    return new XQueryTypeAtomicNode(t);
  }

  /**
   * The built-in type of that local name.
   */
  static XQueryTypeNode of(String local)
  {
    return of(XQuerySimpleType.get(local));
  }

  public boolean equals(Object o)
  {
    return o instanceof XQueryTypeAtomicNode && ((XQueryTypeAtomicNode)o).m_type == m_type;
  }

  public int hashCode()
  {
    return m_type.hashCode();
  }

  /**
   * Depth 0 gives null, meaning no children; any other depth gives TEXT.
   */
  XQueryTypeNode children(Set seen, int depth)
  {
    return depth == 0 ? null : TEXT;
  }

  XQueryTypeNode data()
  {
    return this;
  }

  /**
   * The value counts as a text descendant only within content, when internal is true.
   */
  XQueryTypeNode descendants(Set seen, boolean internal)
  {
    return internal ? TEXT : null;
  }

  boolean isSubtypeOf(XQueryTypeNode n)
  {
    // Subtyping follows the simple type hierarchy, and ITEM takes in every atomic type.
    return n == ITEM || (n instanceof XQueryTypeAtomicNode && m_type.isSubtypeOf(((XQueryTypeAtomicNode)n).m_type));
  }

  XQueryTypeNode matchNodeTest(NodeTest nt)
  {
    return null;
  }

  QNameToken name()
  {
    return m_type.name();
  }

  XQuerySimpleType simpleType()
  {
    return m_type;
  }

  /**
   * The value is written as an element particle whose type attribute names the simple type.
   */
  void toSchema(SchemaGenerator sg, int flags) throws XQRLException
  {
    sg.putBeginElement(Constants.Schema.ELEMENT, flags);
    sg.putTypeAttribute(m_type.name());
    sg.putEndElement();
  }

  String toString(Set seen)
  {
    return m_type.name().toString();
  }

  private XQueryTypeAtomicNode(XQuerySimpleType t)
  {
    m_type = t;
  }

  private final XQuerySimpleType m_type;
} // XQueryTypeAtomicNode
