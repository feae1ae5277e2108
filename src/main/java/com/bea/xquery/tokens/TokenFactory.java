/*
 * Makes every token the runtime uses and decides which ones are shared. Numbers are new immutable
 * objects that compare by value, while booleans and the three end tokens are single shared
 * instances. Names, strings and URIs are handed to the Basic_ and BEA_ create methods, with
 * strings marked for the shared cache. Begin, text, comment and PI tokens are new on each call.
 * The private classes below carry only their fields, and their toString gives the lexical text
 * that Values parses and prints.
 */
package com.bea.xquery.tokens;

import com.bea.xquery.exceptions.XQRLSystemException;
import com.bea.xquery.tokens.basic.Basic_PCDataToken;
import com.bea.xquery.tokens.basic.Basic_StringToken;
import com.bea.xquery.tokens.basic.Basic_URIToken;
import com.bea.xquery.types.XQueryType;
import com.bea.xquery.xdbc.Context;

import java.math.BigDecimal;

/**
 * Creates every token. Names, strings and URIs are shared; a begin token is new on every call,
 * because a node's identity is the identity of its begin token.
 */
public class TokenFactory
{
  //---------------------------------------------------------------------
  //    Names, strings and character data
  //---------------------------------------------------------------------
  public static QNameToken createQName(String local) throws XQRLSystemException
  {
    // A null URIToken means a name in no namespace.
    return createQName(local, (URIToken)null);
  }

  /**
   * A null or empty uri gives a name in no namespace.
   */
  public static QNameToken createQName(String local, String uri) throws XQRLSystemException
  {
    // So createQName("a", "") and createQName("a") both give a name with no URI.
    return createQName(local, uri == null || uri.length() == 0 ? null : createURI(uri));
  }

  public static QNameToken createQName(String local, URIToken uri) throws XQRLSystemException
  {
    // The local name is itself made a cached string token before the name is built.
    return BEA_QNameToken.create(createString(local), uri);
  }

  public static URIToken createURI(String uri)
  {
    return Basic_URIToken.create(uri, null);
  }

  public static StringToken createString(String value)
  {
    // The true flag asks for the shared cache; Values.string passes false for strings made at run
    // time.
    return Basic_StringToken.create(value, null, true);
  }

  /**
   * A string of a type derived from xs:string, named by typeName.
   */
  public static StringToken createString(String value, QNameToken typeName)
  {
    return Basic_StringToken.create(value, typeName, true);
  }

  public static PCDataToken createPCData(String data) throws XQRLSystemException
  {
    return Basic_PCDataToken.create(data);
  }

  public static PCDataToken createPCData(StringBuffer data) throws XQRLSystemException
  {
    return Basic_PCDataToken.create(data);
  }

  public static PCDataToken createPCData(char[] data, int offset, int length) throws XQRLSystemException
  {
    return Basic_PCDataToken.create(data, offset, length);
  }

  //---------------------------------------------------------------------
  //    Atomic values
  //---------------------------------------------------------------------
  public static Token createInteger(long value)
  {
    // Each call makes a new immutable token; equal values give equal, not identical, tokens.
    return new Integer_(value);
  }

  public static Token createDecimal(BigDecimal value)
  {
    return new Decimal_(value);
  }

  public static Token createDouble(double value)
  {
    return new Double_(value);
  }

  public static Token createFloat(float value)
  {
    return new Float_(value);
  }

  public static Token createBoolean(boolean value)
  {
    // Only two Boolean_ objects exist, so Boolean_ needs no equals: identity is value equality.
    return value ? TRUE : FALSE;
  }

  //---------------------------------------------------------------------
  //    Node tokens
  //---------------------------------------------------------------------
  public static Token createBeginElement(QNameToken name, QNameToken typeName)
  {
    // Always a new object, since node identity is this token's identity; typeName may be null.
    return new Named_(Token.Kind.BEGIN_ELEMENT, name, typeName);
  }

  public static Token createEndElement()
  {
    // End tokens hold no data, so one instance per kind serves every node.
    return END_ELEMENT;
  }

  public static Token createBeginAttribute(QNameToken name, QNameToken typeName)
  {
    return new Named_(Token.Kind.BEGIN_ATTRIBUTE, name, typeName);
  }

  public static Token createEndAttribute()
  {
    return END_ATTRIBUTE;
  }

  public static Token createBeginDocument()
  {
    // New on each call because a document node's identity is its begin token, though Document_ has
    // no fields.
    return new Document_();
  }

  public static Token createEndDocument()
  {
    return END_DOCUMENT;
  }

  public static Token createText(PCDataToken content)
  {
    // Text and comment tokens carry a null target, so getQName returns null for them.
    return new Content_(Token.Kind.TEXT, null, content);
  }

  public static Token createComment(PCDataToken content)
  {
    return new Content_(Token.Kind.COMMENT, null, content);
  }

  public static Token createPI(QNameToken target, PCDataToken content)
  {
    return new Content_(Token.Kind.PI, target, content);
  }

  /**
   * A declaration of prefix (the name's local part, "" for the default namespace) for the
   * name's URI.
   */
  public static Token createNamespace(QNameToken prefixAndURI)
  {
    // No type name: getTypeQName of a namespace token returns null.
    return new Named_(Token.Kind.NAMESPACE, prefixAndURI, null);
  }

  //---------------------------------------------------------------------
  //    Token classes
  //---------------------------------------------------------------------
  private static final class Integer_ extends BEA_Token implements IntegerToken
  {
    Integer_(long value) { m_value = value; }
    public short getKind() { return Token.Kind.INTEGER; }
    public long getValue() { return m_value; }
    public XQueryType getXQueryType(Context ctx) { return XQueryType.INTEGER; }
    /**
     * Equality needs the same class, so integer 2 is not equal to decimal 2 or double 2.0;
     * hashCode keeps only the low 32 bits.
     */
    public boolean equals(Object o) { return o instanceof Integer_ && ((Integer_)o).m_value == m_value; }
    public int hashCode() { return (int)m_value; }
    public String toString() { return Long.toString(m_value); }
    private final long m_value;
  }

  private static final class Decimal_ extends BEA_Token implements DecimalToken
  {
    Decimal_(BigDecimal value) { m_value = value; }
    public short getKind() { return Token.Kind.DECIMAL; }
    public BigDecimal getValue() { return m_value; }
    public XQueryType getXQueryType(Context ctx) { return XQueryType.DECIMAL; }
    /**
     * compareTo ignores scale, so 2.0 equals 2.00; hashing through doubleValue gives such pairs
     * one hash too.
     */
    public boolean equals(Object o) { return o instanceof Decimal_ && ((Decimal_)o).m_value.compareTo(m_value) == 0; }
    public int hashCode() { return Double.valueOf(m_value.doubleValue()).hashCode(); }
    public String toString()
    {
      // Zero prints as "0"; otherwise trailing zeros go and no exponent is used, so 2.500 prints
      // "2.5" and 1E+2 prints "100".
      return m_value.signum() == 0 ? "0" : m_value.stripTrailingZeros().toPlainString();
    }
    private final BigDecimal m_value;
  }

  private static final class Double_ extends BEA_Token implements DoubleToken
  {
    Double_(double value) { m_value = value; }
    public short getKind() { return Token.Kind.DOUBLE; }
    public double getValue() { return m_value; }
    public XQueryType getXQueryType(Context ctx) { return XQueryType.DOUBLE; }
    public boolean equals(Object o) { return o instanceof Double_ && ((Double_)o).m_value == m_value; }
    public int hashCode() { return Double.valueOf(m_value).hashCode(); }
    /**
     * Whole values under a million lose their fraction: 15.0 prints "15", 1000000.0 prints
     * "1000000.0", and 1.0E7 keeps Java's exponent form.
     */
    public String toString() { return lexical(m_value, Double.toString(m_value)); }
    private final double m_value;
  }

  private static final class Float_ extends BEA_Token implements FloatToken
  {
    Float_(float value) { m_value = value; }
    public short getKind() { return Token.Kind.FLOAT; }
    public float getValue() { return m_value; }
    public XQueryType getXQueryType(Context ctx) { return XQueryType.FLOAT; }
    public boolean equals(Object o) { return o instanceof Float_ && ((Float_)o).m_value == m_value; }
    public int hashCode() { return Float.valueOf(m_value).hashCode(); }
    /**
     * Float.toString gives the shortest float text, so 0.1f prints "0.1" rather than its widened
     * double digits.
     */
    public String toString() { return lexical(m_value, Float.toString(m_value)); }
    private final float m_value;
  }

  /**
   * A whole number below a million prints without a fraction (15, not 15.0); NaN and the
   * infinities print as in XML Schema.
   */
  private static String lexical(double d, String java)
  {
    if (Double.isNaN(d)) return "NaN";
    if (Double.isInfinite(d)) return d > 0 ? "INF" : "-INF";
    // Below a million the long cast is exact; -0.0 passes the rint test and prints "0".
    if (d == Math.rint(d) && Math.abs(d) < 1e6) return Long.toString((long)d);
    return java;
  }

  private static final class Boolean_ extends BEA_Token implements BooleanToken
  {
    Boolean_(boolean value) { m_value = value; }
    public short getKind() { return Token.Kind.BOOLEAN; }
    public boolean getValue() { return m_value; }
    public XQueryType getXQueryType(Context ctx) { return XQueryType.BOOLEAN; }
    public String toString() { return m_value ? "true" : "false"; }
    private final boolean m_value;
  }

  /**
   * Begin element, begin attribute and namespace tokens.
   */
  private static final class Named_ extends BEA_Token implements BeginElementToken, BeginAttributeToken, NamespaceToken
  {
    /**
     * One class serves three kinds; m_kind tells them apart, and a namespace has no type name.
     */
    Named_(short kind, QNameToken name, QNameToken typeName) { m_kind = kind; m_name = name; m_typeName = typeName; }
    public short getKind() { return m_kind; }
    public QNameToken getQName() { return m_name; }
    public QNameToken getTypeQName() { return m_typeName; }
    public String toString()
    {
      if (m_kind == Token.Kind.NAMESPACE) {
        String prefix = m_name.getName().getValue();
        // Prefix "p" with URI "u" prints xmlns:p="u"; the empty prefix prints xmlns="u", and a
        // missing URI prints as empty.
        return "xmlns" + (prefix.length() > 0 ? ":" + prefix : "") + "=\"" +
               (m_name.getURI() == null ? "" : m_name.getURI().getValue()) + "\"";
      }
      // Begin element and attribute tokens print their name.
      return m_name.toString();
    }
    private final short m_kind;
    private final QNameToken m_name;
    private final QNameToken m_typeName;
  }

  private static final class Document_ extends BEA_Token implements BeginDocumentToken
  {
    public short getKind() { return Token.Kind.BEGIN_DOCUMENT; }
    /**
     * Document_ has no equals, so two begin-document tokens are equal only if identical.
     */
    public String toString() { return "BEGIN_DOCUMENT"; }
  }

  /**
   * Text, comment and processing-instruction tokens.
   */
  private static final class Content_ extends BEA_Token implements TextToken, CommentToken, PIToken
  {
    Content_(short kind, QNameToken target, PCDataToken content) { m_kind = kind; m_target = target; m_content = content; }
    public short getKind() { return m_kind; }
    public QNameToken getQName() { return m_target; }
    public PCDataToken getContent() { return m_content; }
    /**
     * Text, comment and PI tokens print their content only; a PI's target is left out.
     */
    public String toString() { return m_content.toString(); }
    private final short m_kind;
    private final QNameToken m_target;
    private final PCDataToken m_content;
  }

  private static final class End_ extends BEA_Token
  {
    End_(short kind) { m_kind = kind; }
    public short getKind() { return m_kind; }
    /**
     * Prints the kind's name, e.g. END_ELEMENT.
     */
    public String toString() { return Token.Kind.toString(m_kind); }
    private final short m_kind;
  }

  /**
   * Shared singletons returned by createBoolean and the end-token methods.
   */
  private static final Token TRUE = new Boolean_(true);
  private static final Token FALSE = new Boolean_(false);
  private static final Token END_ELEMENT = new End_(Token.Kind.END_ELEMENT);
  private static final Token END_ATTRIBUTE = new End_(Token.Kind.END_ATTRIBUTE);
  private static final Token END_DOCUMENT = new End_(Token.Kind.END_DOCUMENT);
}
