package com.bea.xquery.runtime.util;

import com.bea.xquery.exceptions.XQRLException;
import com.bea.xquery.exceptions.XQRLSystemException;
import com.bea.xquery.exceptions.XQRLUserException;
import com.bea.xquery.tokens.BooleanToken;
import com.bea.xquery.tokens.DecimalToken;
import com.bea.xquery.tokens.DoubleToken;
import com.bea.xquery.tokens.FloatToken;
import com.bea.xquery.tokens.IntegerToken;
import com.bea.xquery.tokens.QNameToken;
import com.bea.xquery.tokens.StringToken;
import com.bea.xquery.tokens.Token;
import com.bea.xquery.tokens.TokenFactory;
import com.bea.xquery.tokens.basic.Basic_StringToken;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Operations on atomic values: the untyped value of a node, numeric promotion, arithmetic,
 * comparison, casts and the effective boolean value.
 */
public final class Values
{
  /**
   * Codes for arith's op. IDIV is handled before any rank check, and DIV skips the long path, so
   * only ADD, SUB, MUL and MOD run in long.
   */
  public static final int ADD = 0, SUB = 1, MUL = 2, DIV = 3, MOD = 4, IDIV = 5;

  /**
   * The untyped value of a node: a string of type xs:anySimpleType.
   */
  public static Token untyped(String s)
  {
    // Left out of the shared cache like string(), but typed with UNTYPED, the very object
    // isUntyped looks for.
    return Basic_StringToken.create(s, UNTYPED, false);
  }

  /**
   * A string computed at run time: not kept in the shared cache of string tokens.
   */
  public static Token string(String s)
  {
    return Basic_StringToken.create(s, null, false);
  }

  public static boolean isUntyped(Token t)
  {
    // Tested by identity with UNTYPED; a plain string, whose type name is null, is never untyped.
    return t instanceof StringToken && ((StringToken)t).getTypeQName() == UNTYPED;
  }

  public static boolean isNumeric(Token t)
  {
    int k = t.getKind();
    return k == Token.Kind.DECIMAL || k == Token.Kind.DOUBLE || k == Token.Kind.FLOAT || k == Token.Kind.INTEGER;
  }

  /**
   * 0 integer, 1 decimal, 2 float, 3 double.
   */
  private static int rank(Token t)
  {
    // The default arm also takes every non-numeric kind, so an untyped operand counts as a double.
    switch (t.getKind()) {
    case Token.Kind.INTEGER: return 0;
    case Token.Kind.DECIMAL: return 1;
    case Token.Kind.FLOAT: return 2;
    default: return 3;
    }
  }

  public static double toDouble(Token t) throws XQRLException
  {
    switch (t.getKind()) {
    case Token.Kind.INTEGER: return ((IntegerToken)t).getValue();
    case Token.Kind.DECIMAL: return ((DecimalToken)t).getValue().doubleValue();
    case Token.Kind.FLOAT: return ((FloatToken)t).getValue();
    case Token.Kind.DOUBLE: return ((DoubleToken)t).getValue();
    case Token.Kind.BOOLEAN: return ((BooleanToken)t).getValue() ? 1 : 0;
    }
    // Every other kind, untyped and string included, is parsed from its trimmed text;
    // Double.parseDouble does not read INF or -INF, hence the checks, though it does read "NaN".
    String s = t.toString().trim();
    if (s.equals("INF")) return Double.POSITIVE_INFINITY;
    if (s.equals("-INF")) return Double.NEGATIVE_INFINITY;
    try {
      return Double.parseDouble(s);
    } catch (NumberFormatException e) {
      throw new XQRLUserException(4305, s, "xs:double");
    }
  }

  public static BigDecimal toDecimal(Token t) throws XQRLException
  {
    switch (t.getKind()) {
    case Token.Kind.INTEGER: return BigDecimal.valueOf(((IntegerToken)t).getValue());
    case Token.Kind.DECIMAL: return ((DecimalToken)t).getValue();
    // new BigDecimal(double) keeps the exact binary value: double 0.1 becomes
    // 0.1000000000000000055511151231257827021181583404541015625.
    case Token.Kind.DOUBLE: case Token.Kind.FLOAT: return new BigDecimal(toDouble(t));
    }
    try {
      return new BigDecimal(t.toString().trim());
    } catch (NumberFormatException e) {
      throw new XQRLUserException(4305, t.toString(), "xs:decimal");
    }
  }

  public static long toInteger(Token t) throws XQRLException
  {
    switch (t.getKind()) {
    case Token.Kind.INTEGER: return ((IntegerToken)t).getValue();
    case Token.Kind.DECIMAL: case Token.Kind.DOUBLE: case Token.Kind.FLOAT: return toDecimal(t).longValue();
    }
    try {
      return Long.parseLong(t.toString().trim());
    } catch (NumberFormatException e) {
      throw new XQRLUserException(4305, t.toString(), "xs:integer");
    }
  }

  /**
   * a op b for numeric (or untyped, taken as double) values.
   */
  public static Token arith(int op, Token a, Token b) throws XQRLException
  {
    // Booleans become 1 or 0 and text is parsed, so untyped "2" + integer 1 gives the double 3.
    if (!isNumeric(a)) a = TokenFactory.createDouble(toDouble(a));
    if (!isNumeric(b)) b = TokenFactory.createDouble(toDouble(b));
    int r = Math.max(rank(a), rank(b));
    // Integer division works on exact decimals at any rank and truncates toward zero, so 7 idiv -2
    // is -3, always as an integer token.
    if (op == IDIV) {
      BigDecimal d = toDecimal(b);
      if (d.signum() == 0) throw new XQRLUserException(4307);
      return TokenFactory.createInteger(toDecimal(a).divide(d, 0, RoundingMode.DOWN).longValue());
    }
    // DIV is kept out so that 7 div 2 takes the decimal path and gives 3.5, not 3.
    if (r == 0 && op != DIV) {
      long x = toInteger(a), y = toInteger(b);
      switch (op) {
      case ADD: return TokenFactory.createInteger(x + y);
      case SUB: return TokenFactory.createInteger(x - y);
      case MUL: return TokenFactory.createInteger(x * y);
      default:
        if (y == 0) throw new XQRLUserException(4307);
        return TokenFactory.createInteger(x % y);
      }
    }
    if (r <= 1) {
      BigDecimal x = toDecimal(a), y = toDecimal(b);
      switch (op) {
      case ADD: return TokenFactory.createDecimal(x.add(y));
      case SUB: return TokenFactory.createDecimal(x.subtract(y));
      case MUL: return TokenFactory.createDecimal(x.multiply(y));
      default:
        if (y.signum() == 0) throw new XQRLUserException(4307);
        if (op == MOD) return TokenFactory.createDecimal(x.remainder(y));
        // Rounded half-even to 18 places, then trailing zeros stripped: 1 div 3 is
        // 0.333333333333333333 and 10 div 2 is 5.
        return TokenFactory.createDecimal(x.divide(y, 18, RoundingMode.HALF_EVEN).stripTrailingZeros());
      }
    }
    // Float and double work in double, where division by zero gives an infinity or NaN, not an
    // error.
    double x = toDouble(a), y = toDouble(b), z;
    switch (op) {
    case ADD: z = x + y; break;
    case SUB: z = x - y; break;
    case MUL: z = x * y; break;
    case DIV: z = x / y; break;
    default: z = x % y;
    }
    return r == 2 ? TokenFactory.createFloat((float)z) : TokenFactory.createDouble(z);
  }

  /**
   * The order of a and b (negative, 0, positive). A general comparison takes an untyped value
   * as a number next to a number; otherwise untyped values compare as strings.
   */
  public static int compare(Token a, Token b, boolean general) throws XQRLException
  {
    boolean ua = isUntyped(a), ub = isUntyped(b);
    // Untyped ranks 3, so a general comparison of untyped "10" with integer 9 becomes
    // Double.compare(10.0, 9.0), which is positive; integers and decimals compare exactly, with
    // 1.0 equal to 1.00.
    if (numeric(a, b, general)) {
      if (rank(a) <= 1 && rank(b) <= 1) return toDecimal(a).compareTo(toDecimal(b));
      return Double.compare(toDouble(a), toDouble(b));
    }
    int ka = ua ? Token.Kind.STRING : a.getKind(), kb = ub ? Token.Kind.STRING : b.getKind();
    // The untyped side is cast to boolean, so "1" equals true; text other than true, false, 1 or 0
    // raises cast's error.
    if (general && ua && kb == Token.Kind.BOOLEAN) return compare(cast(a, Token.Kind.BOOLEAN), b, false);
    if (general && ub && ka == Token.Kind.BOOLEAN) return compare(a, cast(b, Token.Kind.BOOLEAN), false);
    if (ka == Token.Kind.BOOLEAN && kb == Token.Kind.BOOLEAN)
      return (((BooleanToken)a).getValue() ? 1 : 0) - (((BooleanToken)b).getValue() ? 1 : 0);
    // Same kinds, or strings mixed with anyURIs, order by String.compareTo on UTF-16 code units,
    // so "B" sorts before "a"; any other pair is an error.
    if (ka == kb || (ka == Token.Kind.STRING || ka == Token.Kind.ANYURI) && (kb == Token.Kind.STRING || kb == Token.Kind.ANYURI))
      return a.toString().compareTo(b.toString());
    throw new XQRLUserException(4306, a.toString(), b.toString());
  }

  private static boolean numeric(Token a, Token b, boolean general)
  {
    return general && isUntyped(a) && isNumeric(b) || general && isUntyped(b) && isNumeric(a) || isNumeric(a) && isNumeric(b);
  }

  /**
   * Whether compare(a, b, general) compares numbers one of which is NaN: then a and b are in no
   * order and not equal, though compare orders NaN above all numbers, as sorting does.
   */
  public static boolean unordered(Token a, Token b, boolean general) throws XQRLException
  {
    return numeric(a, b, general) && (Double.isNaN(toDouble(a)) || Double.isNaN(toDouble(b)));
  }

  public static boolean isNaN(Token t) throws XQRLException
  {
    return isNumeric(t) && Double.isNaN(toDouble(t));
  }

  /**
   * The value of t as kind: Token.Kind.BOOLEAN, DECIMAL, DOUBLE, FLOAT, INTEGER or STRING.
   */
  public static Token cast(Token t, int kind) throws XQRLException
  {
    switch (kind) {
    case Token.Kind.BOOLEAN:
      if (t.getKind() == Token.Kind.BOOLEAN) return t;
      // Zero of any numeric kind, -0.0 included, casts to false.
      if (isNumeric(t)) return TokenFactory.createBoolean(toDouble(t) != 0);
      String s = t.toString().trim();
      if (s.equals("true") || s.equals("1")) return TokenFactory.createBoolean(true);
      if (s.equals("false") || s.equals("0")) return TokenFactory.createBoolean(false);
      throw new XQRLUserException(4305, s, "xs:boolean");
    case Token.Kind.DECIMAL: return TokenFactory.createDecimal(toDecimal(t));
    case Token.Kind.DOUBLE: return TokenFactory.createDouble(toDouble(t));
    case Token.Kind.FLOAT: return TokenFactory.createFloat((float)toDouble(t));
    case Token.Kind.INTEGER: return TokenFactory.createInteger(toInteger(t));
    case Token.Kind.STRING: return string(t.toString());
    }
    throw new XQRLSystemException(1001);
  }

  /**
   * The effective boolean value of a sequence.
   */
  public static boolean ebv(ItemList l) throws XQRLException
  {
    if (l.size() == 0) return false;
    // Two or more items, or one whose item 0 is a node, are true without reading any value.
    if (l.size() > 1 || l.isNode(0)) return true;
    Token t = l.first(0);
    if (t.getKind() == Token.Kind.BOOLEAN) return ((BooleanToken)t).getValue();
    if (isNumeric(t)) {
      double d = toDouble(t);
      return d != 0 && !Double.isNaN(d);
    }
    // Other values are true when their text is non-empty, so the string "false" is true.
    return t.toString().length() > 0;
  }

  private static final QNameToken UNTYPED;
  static {
    try {
      UNTYPED = TokenFactory.createQName("anySimpleType", "http://www.w3.org/2001/XMLSchema");
    } catch (XQRLException e) {
      throw new ExceptionInInitializerError(e);
    }
  }
}
