package com.bea.xquery.tokens;

import com.bea.xquery.types.XQueryType;
import com.bea.xquery.xdbc.Context;

/**
 * One token of a stream. A value is a stream of tokens: nodes are begin and end tokens around
 * their content, atomic values are one token each. toString() gives the lexical value.
 */
public interface Token
{
  short getKind();

  void appendTo(StringBuffer sb);

  XQueryType getXQueryType(Context ctx);

  /**
   * The kinds of tokens.
   */
  public static final class Kind
  {
    public static final short BEGIN_ELEMENT = 1;
    public static final short BEGIN_ATTRIBUTE = 2;
    public static final short BEGIN_DOCUMENT = 3;
    public static final short END_ELEMENT = 4;
    public static final short END_ATTRIBUTE = 5;
    public static final short END_DOCUMENT = 6;
    public static final short COMMENT = 7;
    public static final short NAMESPACE = 8;
    public static final short PI = 9;
    public static final short TEXT = 10;
    public static final short QNAME = 11;
    public static final short BASE64 = 12;
    public static final short BOOLEAN = 13;
    public static final short DECIMAL = 14;
    public static final short DOUBLE = 15;
    public static final short FLOAT = 16;
    public static final short HEXBINARY = 17;
    public static final short INTEGER = 18;
    public static final short PCDATA = 19;
    public static final short STRING = 20;
    public static final short ANYURI = 21;
    public static final short FULL_NODE = 32;

    /**
     * True for an atomic value; false for a node token and for null.
     */
    public static boolean isSimple(Token t)
    {
      if (t == null) return false;
      int k = t.getKind();
      return k >= QNAME && k <= ANYURI && k != PCDATA;
    }

    public static String toString(int kind)
    {
      return (kind > 0 && kind < NAMES.length && NAMES[kind] != null) ? NAMES[kind] : "UNKNOWN(" + kind + ")";
    }

    private static final String[] NAMES = {
      null, "BEGIN_ELEMENT", "BEGIN_ATTRIBUTE", "BEGIN_DOCUMENT", "END_ELEMENT", "END_ATTRIBUTE",
      "END_DOCUMENT", "COMMENT", "NAMESPACE", "PI", "TEXT", "QNAME", "BASE64", "BOOLEAN", "DECIMAL",
      "DOUBLE", "FLOAT", "HEXBINARY", "INTEGER", "PCDATA", "STRING", "ANYURI", null, null, null, null,
      null, null, null, null, null, null, "FULL_NODE"
    };

    private Kind()
    {
    }
  }
}
