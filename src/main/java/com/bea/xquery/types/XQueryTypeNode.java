package com.bea.xquery.types;

import com.bea.xquery.compiler.NameTest;
import com.bea.xquery.compiler.NodeTest;
import com.bea.xquery.compiler.NodeTypeTest;
import com.bea.xquery.exceptions.XQRLException;
import com.bea.xquery.tokens.QNameToken;
import com.bea.xquery.util.HashFactory;
import com.bea.xquery.xdbc.Context;

import java.io.Serializable;
import java.util.Set;

/**
 * A node of the tree of a type, which is a regular expression over item types. The leaves are
 * the item types (atomic types, elements, attributes, the node kinds); sequence, choice,
 * repetition and shuffle nodes combine them. Nodes do not change and are compared by value. The
 * defaults here are those of a node-kind leaf such as a namespace or a text node.
 *
 * The axis methods give the type of what an axis yields, null when it yields nothing.
 */
public class XQueryTypeNode implements Serializable
{
  /**
   * Walks a tree. A composite node visits itself, then its operands; with create() it is rebuilt
   * from its operands' results, a null result standing for EMPTY. stop() ends the walk with the
   * last result.
   */
  interface Visitor
  {
    XQueryTypeNode visit(XQueryTypeNode n, int depth);

    boolean stop();

    boolean create();
  } // Visitor

  /*
   * Quantifiers: 0 empty, 1 exactly one, 2 '?', 3 '+', 4 '*'.
   */

  /** The quantifier of (a, b). */
  static final int[][] m_quantSum = {
    {0, 1, 2, 3, 4},
    {1, 3, 3, 3, 3},
    {2, 3, 4, 3, 4},
    {3, 3, 3, 3, 3},
    {4, 3, 4, 3, 4}
  };

  /** The quantifier of a repeated as often as b says. */
  static final int[][] m_quantProduct = {
    {0, 0, 0, 0, 0},
    {0, 1, 2, 3, 4},
    {0, 2, 2, 4, 4},
    {0, 3, 4, 3, 4},
    {0, 4, 4, 4, 4}
  };

  /** The quantifier of (a | b). */
  static final int[][] m_quantUnion = {
    {0, 2, 2, 4, 4},
    {2, 1, 2, 3, 4},
    {2, 2, 2, 4, 4},
    {4, 3, 4, 3, 4},
    {4, 4, 4, 4, 4}
  };

  /** The empty sequence; also the epsilon label of automata. */
  public static final XQueryTypeNode EMPTY = new XQueryTypeEmptyNode();
  /** No value at all. */
  public static final XQueryTypeNode ERROR = new XQueryTypeKindNode("none", null);
  public static final XQueryTypeNode ITEM = new XQueryTypeKindNode("item", null);
  public static final XQueryTypeNode NODE = new XQueryTypeKindNode("node", NodeTypeTest.NODE_TEST);
  public static final XQueryTypeNode TEXT = new XQueryTypeKindNode("text", NodeTypeTest.TEXT_TEST);
  public static final XQueryTypeNode COMMENT = new XQueryTypeKindNode("comment", NodeTypeTest.COMMENT_TEST);
  public static final XQueryTypeNode PI = new XQueryTypeKindNode("processing-instruction", NodeTypeTest.PI_TEST);
  public static final XQueryTypeNode DOCUMENT = new XQueryTypeKindNode("document", NodeTypeTest.DOCUMENT_TEST);
  public static final XQueryTypeNode NAMESPACE = new XQueryTypeNamespaceNode();

  public static final XQueryTypeNode ANYSIMPLETYPE = XQueryTypeAtomicNode.of("anySimpleType");
  public static final XQueryTypeNode DECIMAL = XQueryTypeAtomicNode.of("decimal");
  public static final XQueryTypeNode FLOAT = XQueryTypeAtomicNode.of("float");
  public static final XQueryTypeNode INTEGER = XQueryTypeAtomicNode.of("integer");
  public static final XQueryTypeNode STRING = XQueryTypeAtomicNode.of("string");

  /** item* */
  public static final XQueryTypeNode ANYTYPE = XQueryTypeStarNode.of(ITEM);
  /** element * { anyType } */
  public static final XQueryTypeNode ANYELEMENT =
    XQueryTypeElementNode.of(new NameTest(NameTest.ANY, null, null), false, false, XQueryTypeReference.of(ANYTYPE), null);
  /** attribute * { anySimpleType } */
  public static final XQueryTypeNode ANYATTRIBUTE =
    XQueryTypeAttributeNode.of(new NameTest(NameTest.ANY, null, null), false, XQueryTypeReference.of(ANYSIMPLETYPE));

  public Object clone()
  {
    return this;
  }

  /**
   * The print form is kept in m_toString until clearToString().
   */
  public String toString()
  {
    if (m_toString == null) m_toString = toString(HashFactory.createSet());
    return m_toString;
  }

  XQueryTypeNode()
  {
  }

  /**
   * The attributes of this item; internal is true within the content of an element.
   */
  XQueryTypeNode attributes(Set seen, boolean internal)
  {
    return null;
  }

  /**
   * The content of a document or element; other nodes give themselves.
   */
  XQueryTypeNode child()
  {
    return this;
  }

  /**
   * Depth 0 gives the children of this item; depth 1 and more give what this item becomes as
   * content of an element: atomic values become text, attributes drop out.
   */
  XQueryTypeNode children(Set seen, int depth)
  {
    return depth == 0 ? null : this;
  }

  /**
   * True if a print form was dropped.
   */
  boolean clearToString()
  {
    if (m_toString == null) return false;
    m_toString = null;
    return true;
  }

  /**
   * The typed value.
   */
  XQueryTypeNode data()
  {
    return ANYSIMPLETYPE;
  }

  /**
   * The descendants in document order, attributes left out; internal is true within the content
   * of an element, where an item also stands for itself.
   */
  XQueryTypeNode descendants(Set seen, boolean internal)
  {
    return internal ? this : null;
  }

  /**
   * Subtyping of item types.
   */
  boolean isSubtypeOf(XQueryTypeNode n)
  {
    return equals(n) || n == NODE || n == ITEM;
  }

  /**
   * The part of this item that nt selects, or null.
   */
  XQueryTypeNode matchNodeTest(NodeTest nt)
  {
    return nt.getTypeTest() == NodeTypeTest.NODE_TEST ? this : null;
  }

  /**
   * The name a type of this tree has by itself, or null.
   */
  QNameToken name()
  {
    return null;
  }

  /**
   * The type of this tree.
   */
  XQueryType ownerType()
  {
    if (m_ownerType == null) m_ownerType = XQueryType.of(this);
    return m_ownerType;
  }

  /**
   * The choice of the item types in this tree; null for none.
   */
  XQueryTypeNode primeType()
  {
    return this;
  }

  int quantifier()
  {
    return 1;
  }

  /**
   * An automaton whose first state is the start and whose last state is the only accepting one.
   */
  XQueryTypeNFA toNFA()
  {
    XQueryTypeNFA nfa = new XQueryTypeNFA();
    new Transition(nfa.startState(), this, nfa.endState());
    return nfa;
  }

  /**
   * Writes the schema particle of this tree; flags 1 makes it optional, 2 repeated.
   */
  void toSchema(SchemaGenerator sg, int flags) throws XQRLException
  {
  }

  /**
   * seen holds the types being printed, which stops recursive types.
   */
  String toString(Set seen)
  {
    return m_toString != null ? m_toString : toString();
  }

  /**
   * The type after validation against the declarations of ctx.
   */
  XQueryTypeNode validate(Context ctx) throws XQRLException
  {
    return this;
  }

  protected XQueryTypeNode visit(Visitor v, int depth)
  {
    return v.visit(this, depth);
  }

  String m_toString;

  /**
   * Set by XQueryType when it is made from this tree, else on the first call of ownerType().
   */
  transient XQueryType m_ownerType;
} // XQueryTypeNode
