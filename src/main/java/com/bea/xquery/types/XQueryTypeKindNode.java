package com.bea.xquery.types;

import com.bea.xquery.compiler.NodeTest;
import com.bea.xquery.compiler.NodeTypeTest;
import com.bea.xquery.exceptions.XQRLException;
import com.bea.xquery.schema.Constants;

import java.io.ObjectStreamException;
import java.util.Set;

/**
 * The item kinds without a name: text, comment, processing-instruction, document, node, item,
 * and none (ERROR, which no value has). Each is a single instance.
 */
final class XQueryTypeKindNode extends XQueryTypeNode
{
  XQueryTypeKindNode(String name, NodeTypeTest test)
  {
    m_name = name;
    m_test = test;
  }

  XQueryTypeNode attributes(Set seen, boolean internal)
  {
    if (!isAnyNode()) return null;
    return internal ? Content.ATTRIBUTE : Content.ATTRIBUTES;
  }

  XQueryTypeNode child()
  {
    return this == DOCUMENT ? Content.DOCUMENT : this;
  }

  /**
   * A document in content stands for its children.
   */
  XQueryTypeNode children(Set seen, int depth)
  {
    if (isAnyNode()) return depth == 0 ? Content.STAR : Content.ONE;
    if (this == DOCUMENT) return Content.DOCUMENT.children(seen, Math.max(depth, 1));
    return super.children(seen, depth);
  }

  XQueryTypeNode descendants(Set seen, boolean internal)
  {
    if (isAnyNode()) return Content.STAR;
    if (this == DOCUMENT) return Content.DOCUMENT.descendants(seen, true);
    return super.descendants(seen, internal);
  }

  boolean isSubtypeOf(XQueryTypeNode n)
  {
    return this == ITEM ? n == ITEM : super.isSubtypeOf(n);
  }

  /**
   * node and item give the kind that nt selects.
   */
  XQueryTypeNode matchNodeTest(NodeTest nt)
  {
    NodeTypeTest t = nt.getTypeTest();
    if (!isAnyNode()) return t == m_test || (t == NodeTypeTest.NODE_TEST && this != ERROR) ? this : null;
    if (t == NodeTypeTest.ELEMENT_TEST) return ANYELEMENT;
    if (t == NodeTypeTest.ATTRIBUTE_TEST) return ANYATTRIBUTE;
    for (int i = 0; i < Content.KINDS.length; i++)
      if (((XQueryTypeKindNode)Content.KINDS[i]).m_test == t) return Content.KINDS[i];
    return null;
  }

  /**
   * none has no transition at all.
   */
  XQueryTypeNFA toNFA()
  {
    return this == ERROR ? new XQueryTypeNFA() : super.toNFA();
  }

  void toSchema(SchemaGenerator sg, int flags) throws XQRLException
  {
    if (isAnyNode()) {
      sg.putBeginElement(Constants.Schema.ANY, flags);
      sg.putEndElement();
    }
  }

  String toString(Set seen)
  {
    return m_name;
  }

  private boolean isAnyNode()
  {
    return this == NODE || this == ITEM;
  }

  private Object readResolve() throws ObjectStreamException
  {
    for (int i = 0; i < Content.KINDS.length; i++)
      if (((XQueryTypeKindNode)Content.KINDS[i]).m_name.equals(m_name)) return Content.KINDS[i];
    return this;
  }

  /**
   * What the children of a node can be, built on first use.
   */
  private static final class Content
  {
    /** One item of content. */
    static final XQueryTypeNode ONE =
      XQueryTypeAltNode.of(XQueryTypeAltNode.of(XQueryTypeAltNode.of(XQueryTypeAltNode.of(ANYELEMENT, COMMENT),
                                                                   NAMESPACE), PI), TEXT);
    static final XQueryTypeNode STAR = XQueryTypeStarNode.of(ONE);
    static final XQueryTypeNode ATTRIBUTE = XQueryTypeAltNode.of(ANYATTRIBUTE, EMPTY);
    static final XQueryTypeNode ATTRIBUTES = XQueryTypeStarNode.of(ANYATTRIBUTE);
    private static final XQueryTypeNode OTHER =
      XQueryTypeStarNode.of(XQueryTypeAltNode.of(COMMENT, XQueryTypeAltNode.of(PI, TEXT)));
    /** One element among comments, processing instructions and text. */
    static final XQueryTypeNode DOCUMENT =
      XQueryTypeSeqNode.of(OTHER, XQueryTypeSeqNode.of(ANYELEMENT, OTHER));
    static final XQueryTypeNode[] KINDS = {
      XQueryTypeNode.ERROR, XQueryTypeNode.ITEM, NODE, TEXT, COMMENT, PI, XQueryTypeNode.DOCUMENT
    };
  } // Content

  private final String m_name;
  private final NodeTypeTest m_test;
} // XQueryTypeKindNode

