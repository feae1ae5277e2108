package com.bea.xquery.types;

import com.bea.xquery.schema.Constants;
import com.bea.xquery.tokens.QNameToken;
import com.bea.xquery.util.HashFactory;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Map;

/**
 * An atomic type of XML Schema: a name and the type it is derived from. The built-in types are
 * single instances; toString() gives the local name.
 */
public class XQuerySimpleType implements Serializable
{
  /**
   * The built-in types, each as "name base", bases first.
   */
  private static final String[] BUILT_IN = {
    "anySimpleType", "anyAtomicType anySimpleType",
    "string anyAtomicType", "normalizedString string", "token normalizedString", "language token",
    "NMTOKEN token", "Name token", "NCName Name", "ID NCName", "IDREF NCName", "ENTITY NCName",
    "boolean anyAtomicType", "base64Binary anyAtomicType", "hexBinary anyAtomicType",
    "float anyAtomicType", "double anyAtomicType", "decimal anyAtomicType",
    "duration anyAtomicType", "dateTime anyAtomicType", "time anyAtomicType",
    "date anyAtomicType", "gYearMonth anyAtomicType", "gYear anyAtomicType",
    "gMonthDay anyAtomicType", "gDay anyAtomicType", "gMonth anyAtomicType",
    "anyURI anyAtomicType", "QName anyAtomicType", "NOTATION anyAtomicType",
    "integer decimal", "nonPositiveInteger integer", "negativeInteger nonPositiveInteger",
    "long integer", "int long", "short int", "byte short", "nonNegativeInteger integer",
    "unsignedLong nonNegativeInteger", "unsignedInt unsignedLong", "unsignedShort unsignedInt",
    "unsignedByte unsignedShort", "positiveInteger nonNegativeInteger",
    "yearMonthDuration duration", "dayTimeDuration duration"
  };

  private static final Map m_builtIn = HashFactory.createMap();
  static {
    for (int i = 0; i < BUILT_IN.length; i++) {
      String[] s = BUILT_IN[i].split(" ");
      m_builtIn.put(s[0], new XQuerySimpleType(Constants.xs(s[0]), s.length > 1 ? get(s[1]) : null));
    }
  } // static

  public static final XQuerySimpleType DECIMAL = get("decimal");
  public static final XQuerySimpleType INTEGER = get("integer");
  public static final XQuerySimpleType STRING = get("string");

  /**
   * The nearest type that both t1 and t2 are derived from.
   */
  public static XQuerySimpleType commonSuperTypeOf(XQuerySimpleType t1, XQuerySimpleType t2)
  {
    while (!t2.isSubtypeOf(t1)) t1 = t1.m_base;
    return t1;
  } // commonSuperTypeOf

  /**
   * True if a value of this type may be cast to t, by the casting table of XQuery.
   */
  public boolean isCastableTo(XQuerySimpleType t)
  {
    XQuerySimpleType f = primitiveType(), p = t.primitiveType();
    if (f == p || p == STRING || f.isAny() || p.isAny()) return true;
    String from = f.m_local, to = p.m_local;
    if (f == STRING) return !to.equals("QName") && !to.equals("NOTATION");
    return (NUMERIC.indexOf(" " + from + " ") >= 0 && NUMERIC.indexOf(" " + to + " ") >= 0) ||
           (BINARY.indexOf(" " + from + " ") >= 0 && BINARY.indexOf(" " + to + " ") >= 0) ||
           ((from.equals("dateTime") || from.equals("date") && !to.equals("time")) &&
            DATES.indexOf(" " + to + " ") >= 0);
  } // isCastableTo

  public boolean isSubtypeOf(XQuerySimpleType t)
  {
    for (XQuerySimpleType s = this; s != null; s = s.m_base)
      if (s == t) return true;
    return false;
  } // isSubtypeOf

  public QNameToken name()
  {
    return m_name;
  }

  /**
   * The primitive type this type is derived from, e.g. decimal for integer; anySimpleType and
   * anyAtomicType are their own.
   */
  public XQuerySimpleType primitiveType()
  {
    XQuerySimpleType t = this;
    while (t.m_base != null && t.m_base.m_base != null && t.m_base.m_base.m_base != null)
      t = t.m_base;
    return t;
  } // primitiveType

  public String toString()
  {
    return m_local;
  }

  XQuerySimpleType(QNameToken name, XQuerySimpleType base)
  {
    m_name = name;
    m_local = name.getName().getValue();
    m_base = base;
  }

  XQuerySimpleType base()
  {
    return m_base;
  }

  /**
   * The built-in type of that local name, or null.
   */
  static XQuerySimpleType get(String local)
  {
    return (XQuerySimpleType)m_builtIn.get(local);
  }

  /**
   * True for anySimpleType and anyAtomicType.
   */
  private boolean isAny()
  {
    return m_base == null || m_base.m_base == null;
  }

  /**
   * A built-in type is read back as its single instance.
   */
  private Object readResolve() throws ObjectStreamException
  {
    return get(m_local);
  }

  private static final String NUMERIC = " float double decimal boolean ";
  private static final String BINARY = " base64Binary hexBinary ";
  private static final String DATES = " dateTime date time gYearMonth gYear gMonthDay gDay gMonth ";

  /**
   * Not written: the name is rebuilt from m_local.
   */
  private transient QNameToken m_name;
  private final String m_local;
  private final XQuerySimpleType m_base;
} // XQuerySimpleType
