package com.bea.xquery.types;

import com.bea.xquery.compiler.NameTest;
import com.bea.xquery.compiler.NodeTest;
import com.bea.xquery.exceptions.XQRLException;
import com.bea.xquery.runtime.util.TokenBuffer;
import com.bea.xquery.schema.Constants;
import com.bea.xquery.tokens.QNameToken;
import com.bea.xquery.util.HashFactory;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * A type of XQuery: a regular expression over item types, held as a tree (asTree()) and as a
 * minimal automaton (asDFA()). Types are equal when they allow the same sequences of items.
 * Equal trees give the same instance. Quantifiers are 0 empty, 1 exactly one, 2 '?', 3 '+',
 * 4 '*'.
 */
public final class XQueryType implements Serializable
{
  /**
   * tree -> WeakReference(type): one type for equal trees, as long as it is in use.
   */
  private static final Map m_types = new WeakHashMap();

  public static final XQueryType ANYATOMICTYPE = atomic("anyAtomicType");
  public static final XQueryType ANYSIMPLETYPE = of(XQueryTypeNode.ANYSIMPLETYPE);
  public static final XQueryType ANYURI = atomic("anyURI");
  public static final XQueryType BASE64BINARY = atomic("base64Binary");
  public static final XQueryType BOOLEAN = atomic("boolean");
  public static final XQueryType BYTE = atomic("byte");
  public static final XQueryType DATE = atomic("date");
  public static final XQueryType DATETIME = atomic("dateTime");
  public static final XQueryType DAYTIMEDURATION = atomic("dayTimeDuration");
  public static final XQueryType DECIMAL = of(XQueryTypeNode.DECIMAL);
  public static final XQueryType DOUBLE = atomic("double");
  public static final XQueryType DURATION = atomic("duration");
  public static final XQueryType ENTITY = atomic("ENTITY");
  public static final XQueryType FLOAT = of(XQueryTypeNode.FLOAT);
  public static final XQueryType GDAY = atomic("gDay");
  public static final XQueryType GMONTH = atomic("gMonth");
  public static final XQueryType GMONTHDAY = atomic("gMonthDay");
  public static final XQueryType GYEAR = atomic("gYear");
  public static final XQueryType GYEARMONTH = atomic("gYearMonth");
  public static final XQueryType HEXBINARY = atomic("hexBinary");
  public static final XQueryType ID = atomic("ID");
  public static final XQueryType IDREF = atomic("IDREF");
  public static final XQueryType INT = atomic("int");
  public static final XQueryType INTEGER = of(XQueryTypeNode.INTEGER);
  public static final XQueryType LANGUAGE = atomic("language");
  public static final XQueryType LONG = atomic("long");
  public static final XQueryType NAME = atomic("Name");
  public static final XQueryType NCNAME = atomic("NCName");
  public static final XQueryType NEGATIVEINTEGER = atomic("negativeInteger");
  public static final XQueryType NMTOKEN = atomic("NMTOKEN");
  public static final XQueryType NONNEGATIVEINTEGER = atomic("nonNegativeInteger");
  public static final XQueryType NONPOSITIVEINTEGER = atomic("nonPositiveInteger");
  public static final XQueryType NORMALIZEDSTRING = atomic("normalizedString");
  public static final XQueryType NOTATION = atomic("NOTATION");
  public static final XQueryType POSITIVEINTEGER = atomic("positiveInteger");
  public static final XQueryType QNAME = atomic("QName");
  public static final XQueryType SHORT = atomic("short");
  public static final XQueryType STRING = of(XQueryTypeNode.STRING);
  public static final XQueryType TIME = atomic("time");
  public static final XQueryType TOKEN = atomic("token");
  public static final XQueryType UNSIGNEDBYTE = atomic("unsignedByte");
  public static final XQueryType UNSIGNEDINT = atomic("unsignedInt");
  public static final XQueryType UNSIGNEDLONG = atomic("unsignedLong");
  public static final XQueryType UNSIGNEDSHORT = atomic("unsignedShort");
  public static final XQueryType YEARMONTHDURATION = atomic("yearMonthDuration");

  /** item* */
  public static final XQueryType ANYTYPE = of(XQueryTypeNode.ANYTYPE);
  public static final XQueryType ANYATTRIBUTE = of(XQueryTypeNode.ANYATTRIBUTE);
  public static final XQueryType ANYELEMENT = of(XQueryTypeNode.ANYELEMENT);
  public static final XQueryType DOCUMENT = of(XQueryTypeNode.DOCUMENT);
  public static final XQueryType EMPTY = of(XQueryTypeNode.EMPTY);
  public static final XQueryType ITEM = of(XQueryTypeNode.ITEM);
  public static final XQueryType NODE = of(XQueryTypeNode.NODE);
  public static final XQueryType TEXT = of(XQueryTypeNode.TEXT);

  //---------------------------------------------------------------------
  //    Making types
  //---------------------------------------------------------------------
  /**
   * The type of the tree; null gives EMPTY.
   */
  public static XQueryType of(XQueryTypeNode tree)
  {
    if (tree == null) tree = XQueryTypeNode.EMPTY;
    synchronized (m_types)
    {
      WeakReference r = (WeakReference)m_types.get(tree);
      XQueryType t = r == null ? null : (XQueryType)r.get();
      if (t == null)
      {
        t = new XQueryType(tree);
        m_types.put(tree, new WeakReference(t));
      }
      return t;
    }
  } // of

  /**
   * prime with the quantifier: empty, prime, prime?, (prime, prime*) or prime*.
   */
  public static XQueryType of(XQueryType prime, int quantifier)
  {
    XQueryTypeNode p = prime.asTree();
    switch (quantifier)
    {
      case 0: return EMPTY;
      case 1: return prime;
      case 2: return of(XQueryTypeAltNode.of(p, XQueryTypeNode.EMPTY));
      case 3: return of(XQueryTypeSeqNode.of(p, XQueryTypeStarNode.of(p)));
      default: return of(XQueryTypeStarNode.of(p));
    }
  } // of

  /**
   * The type of the sequences of dfa. With keep, the type may keep dfa as its automaton, which
   * the caller must then leave alone.
   */
  static XQueryType of(XQueryTypeDFA dfa, boolean keep)
  {
    XQueryType t = of(dfa.toTree());
    if (keep) {
      synchronized (t) {
        if (t.m_dfa == null) t.m_dfa = dfa;
      }
    }
    return t;
  } // of

  public static XQueryType alternateOf(XQueryType t1, XQueryType t2)
  {
    return of(XQueryTypeAltNode.of(t1.asTree(), t2.asTree()));
  }

  public static XQueryType sequenceOf(XQueryType t1, XQueryType t2)
  {
    return of(XQueryTypeSeqNode.of(t1.asTree(), t2.asTree()));
  }

  public static XQueryType starOf(XQueryType t)
  {
    return of(XQueryTypeStarNode.of(t.asTree()));
  }

  /**
   * The quantifier of a sequence of two parts with these quantifiers.
   */
  public static int quantifierSum(int q1, int q2)
  {
    return XQueryTypeNode.m_quantSum[q1][q2];
  }

  /**
   * The nearest atomic type both atomic types are derived from; for other types the wider one,
   * else the choice of both.
   */
  public static XQueryType commonSuperTypeOf(XQueryType t1, XQueryType t2)
  {
    XQuerySimpleType s1 = t1.simpleType(), s2 = t2.simpleType();
    if (s1 != null && s2 != null) return atomic(XQuerySimpleType.commonSuperTypeOf(s1, s2));
    return t2.isSubtypeOf(t1) ? t1 : t1.isSubtypeOf(t2) ? t2 : alternateOf(t1, t2);
  } // commonSuperTypeOf

  /**
   * The type arithmetic on values of these types works in: double, float, or the common decimal
   * type; anySimpleType counts as double. Null if one is not numeric.
   */
  public static XQueryType commonMathTypeOf(XQueryType t1, XQueryType t2)
  {
    if (t1 == ANYSIMPLETYPE) t1 = DOUBLE;
    if (t2 == ANYSIMPLETYPE) t2 = DOUBLE;
    if (!t1.isNumeric() || !t2.isNumeric()) return null;
    if (t1.isSubtypeOf(DOUBLE) || t2.isSubtypeOf(DOUBLE)) return DOUBLE;
    if (t1.isSubtypeOf(FLOAT) || t2.isSubtypeOf(FLOAT)) return FLOAT;
    return commonSuperTypeOf(t1, t2);
  } // commonMathTypeOf

  /**
   * The type values of these atomic types are compared in. anySimpleType takes the other type:
   * double against a number, string against itself. Null if there is none.
   */
  public static XQueryType comparisonTypeOf(XQueryType t1, XQueryType t2)
  {
    XQueryType u1 = t1.untyped(t2), u2 = t2.untyped(t1);
    if (u1.isNumeric() && u2.isNumeric()) return commonMathTypeOf(u1, u2);
    if (u1.simpleType() == null || u2.simpleType() == null) return null;
    XQueryType c = commonSuperTypeOf(u1, u2);
    return c == ANYATOMICTYPE || c == ANYSIMPLETYPE ? null : c;
  } // comparisonTypeOf

  //---------------------------------------------------------------------
  //    Methods
  //---------------------------------------------------------------------
  public XQueryTypeNode asTree()
  {
    return m_tree;
  }

  /**
   * Shared by all users: do not change it.
   */
  synchronized XQueryTypeDFA asDFA()
  {
    if (m_dfa == null) m_dfa = new XQueryTypeDFA(m_tree.toNFA());
    return m_dfa;
  }

  /**
   * How often an element of that name occurs in the tree, not counting the contents of elements.
   */
  public int countName(final NameTest name)
  {
    final int[] count = { 0 };
    m_tree.visit(new Walker() {
      public XQueryTypeNode visit(XQueryTypeNode n, int depth)
      {
        if (n instanceof XQueryTypeElementNode && name.equals(((XQueryTypeElementNode)n).nameTest()))
          count[0]++;
        return n;
      }
    }, 0);
    return count[0];
  } // countName

  public boolean equals(Object o)
  {
    return o == this || (o instanceof XQueryType && asDFA().equals(((XQueryType)o).asDFA()));
  }

  /**
   * The paths to the elements of that name within the elements of this type: for each, the list
   * of the name tests of the elements between (the outer element not counted), depth first in
   * the order of the content.
   */
  public List getPathsTo(NameTest name)
  {
    List paths = new ArrayList();
    pathsTo(m_tree, name, null, paths, HashFactory.createSet());
    return paths;
  }

  public int hashCode()
  {
    return asDFA().hashCode();
  }

  /**
   * The sequences of both types, an item of one meeting a subtype in the other.
   */
  public XQueryType intersect(XQueryType t)
  {
    return of(XQueryTypeDFA.intersect(asDFA(), t.asDFA()), false);
  }

  /**
   * True for a subtype, and for atomic types that XQuery casts between.
   */
  public boolean isCastableTo(XQueryType t)
  {
    XQuerySimpleType s = simpleType(), st = t.simpleType();
    return isSubtypeOf(t) || (s != null && st != null && s.isCastableTo(st));
  }

  /**
   * True if each sequence of this type is, item by item, a sequence of subtypes of the items of
   * a sequence of t.
   */
  public boolean isSubtypeOf(XQueryType t)
  {
    return t == this || asDFA().isSubtypeOf(t.asDFA());
  }

  /**
   * The items of this type that the node test selects; the others drop out.
   */
  public XQueryType matchNodeTest(final NodeTest test)
  {
    return of(m_tree.visit(new Walker() {
      public XQueryTypeNode visit(XQueryTypeNode n, int depth)
      {
        return n.matchNodeTest(test);
      }

      public boolean create()
      {
        return true;
      }
    }, 0));
  } // matchNodeTest

  /**
   * The name the type has by itself: that of an atomic or named complex type, and anyType.
   */
  public QNameToken name()
  {
    return this == ANYTYPE ? Constants.QName.ANYTYPE : m_tree.name();
  }

  /**
   * The choice of the item types, without quantifier.
   */
  public XQueryType primeType()
  {
    return of(m_tree.primeType());
  }

  /**
   * The primitive type of an atomic type; other types give themselves.
   */
  public XQueryType primitiveType()
  {
    XQuerySimpleType s = simpleType();
    return s == null ? this : atomic(s.primitiveType());
  }

  /**
   * The name given by setQName, or null.
   */
  public QNameToken qName()
  {
    return m_qName;
  }

  public int quantifier()
  {
    return m_tree.quantifier();
  }

  public void setQName(QNameToken name)
  {
    m_qName = name;
  }

  /**
   * An XML Schema document of the type.
   */
  public TokenBuffer toSchema() throws XQRLException
  {
    TokenBuffer declarations = new TokenBuffer(), buffer = new TokenBuffer();
    SchemaGenerator sg = new SchemaGenerator(declarations), schema = new SchemaGenerator(buffer);
    m_tree.toSchema(sg, 0);
    schema.putBeginSchema(sg.getTargetNamespace());
    for (int i = 0; i < declarations.size(); i++) buffer.add(declarations.get(i));
    schema.putEndElement();
    return buffer;
  } // toSchema

  public String toString()
  {
    return m_tree.toString();
  }

  //---------------------------------------------------------------------
  //    Private
  //---------------------------------------------------------------------
  /**
   * A walk that changes nothing.
   */
  private static abstract class Walker implements XQueryTypeNode.Visitor
  {
    public boolean stop()
    {
      return false;
    }

    public boolean create()
    {
      return false;
    }
  } // Walker

  private XQueryType(XQueryTypeNode tree)
  {
    m_tree = tree;
    if (tree.m_ownerType == null) tree.m_ownerType = this;
  }

  private static XQueryType atomic(String local)
  {
    return of(XQueryTypeAtomicNode.of(local));
  }

  private static XQueryType atomic(XQuerySimpleType t)
  {
    return of(XQueryTypeAtomicNode.of(t));
  }

  private boolean isNumeric()
  {
    return simpleType() != null && (isSubtypeOf(DECIMAL) || isSubtypeOf(FLOAT) || isSubtypeOf(DOUBLE));
  }

  /**
   * Adds to paths the paths to the elements named name in tree; path is null at the top, where
   * the elements are the outer ones. seen holds the contents being searched.
   */
  private static void pathsTo(XQueryTypeNode tree, final NameTest name, final List path,
                              final List paths, final Set seen)
  {
    tree.visit(new Walker() {
      public XQueryTypeNode visit(XQueryTypeNode n, int depth)
      {
        if (!(n instanceof XQueryTypeElementNode)) return n;
        XQueryTypeElementNode e = (XQueryTypeElementNode)n;
        if (path != null && name.equals(e.nameTest())) paths.add(path);
        XQueryType content = e.contentType();
        if (seen.add(content))
        {
          List p = new ArrayList();
          if (path != null) {
            p.addAll(path);
            p.add(e.nameTest());
          }
          pathsTo(content.asTree(), name, p, paths, seen);
          seen.remove(content);
        }
        return n;
      }
    }, 0);
  } // pathsTo

  /**
   * The one type is read back as the one instance.
   */
  private Object readResolve() throws ObjectStreamException
  {
    return of(m_tree);
  }

  /**
   * The atomic type of the tree, or null.
   */
  private XQuerySimpleType simpleType()
  {
    return m_tree instanceof XQueryTypeAtomicNode ? ((XQueryTypeAtomicNode)m_tree).simpleType() : null;
  }

  /**
   * What anySimpleType is compared as against t.
   */
  private XQueryType untyped(XQueryType t)
  {
    if (this != ANYSIMPLETYPE) return this;
    return t.isNumeric() ? DOUBLE : t == ANYSIMPLETYPE ? STRING : t;
  }

  private final XQueryTypeNode m_tree;
  private transient XQueryTypeDFA m_dfa;
  private transient QNameToken m_qName;
} // XQueryType
