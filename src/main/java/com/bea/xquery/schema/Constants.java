/*
 * Makes the XML Schema namespace URI and one QName token per built-in type name and per
 * schema-document element name, each built once through xs as a static constant. Types sit in the
 * nested QName class and schema elements in Schema, and each nested class creates its tokens when
 * it is first used.
 */
package com.bea.xquery.schema;

import com.bea.xquery.exceptions.XQRLSystemException;
import com.bea.xquery.tokens.QNameToken;
import com.bea.xquery.tokens.TokenFactory;

/**
 * The names of XML Schema: its namespace, its built-in types and the elements of a schema
 * document. Every name is in the XML Schema namespace and has a bare local name.
 */
public final class Constants
{
  /**
   * xs passes this string to createURI on every call; Values spells out the same URI itself.
   */
  public static final String XMLSchemaURI = "http://www.w3.org/2001/XMLSchema";

  /**
   * The built-in types.
   */
  public static final class QName
  {
    /**
     * Local names keep XML Schema's case: ENTITY, ID, IDREF, NMTOKEN and NOTATION are in capitals,
     * Name and NCName are mixed, and a different case gives a different name.
     */
    public static final QNameToken ANYSIMPLETYPE = xs("anySimpleType");
    public static final QNameToken ANYTYPE = xs("anyType");
    public static final QNameToken ANYURI = xs("anyURI");
    public static final QNameToken BASE64BINARY = xs("base64Binary");
    public static final QNameToken BOOLEAN = xs("boolean");
    public static final QNameToken BYTE = xs("byte");
    public static final QNameToken DATE = xs("date");
    public static final QNameToken DATETIME = xs("dateTime");
    public static final QNameToken DAYTIMEDURATION = xs("dayTimeDuration");
    public static final QNameToken DECIMAL = xs("decimal");
    public static final QNameToken DOUBLE = xs("double");
    public static final QNameToken DURATION = xs("duration");
    public static final QNameToken ENTITY = xs("ENTITY");
    public static final QNameToken FLOAT = xs("float");
    public static final QNameToken GDAY = xs("gDay");
    public static final QNameToken GMONTH = xs("gMonth");
    public static final QNameToken GMONTHDAY = xs("gMonthDay");
    public static final QNameToken GYEAR = xs("gYear");
    public static final QNameToken GYEARMONTH = xs("gYearMonth");
    public static final QNameToken HEXBINARY = xs("hexBinary");
    public static final QNameToken ID = xs("ID");
    public static final QNameToken IDREF = xs("IDREF");
    public static final QNameToken INT = xs("int");
    public static final QNameToken INTEGER = xs("integer");
    public static final QNameToken LANGUAGE = xs("language");
    public static final QNameToken LONG = xs("long");
    public static final QNameToken NAME = xs("Name");
    public static final QNameToken NCNAME = xs("NCName");
    public static final QNameToken NEGATIVEINTEGER = xs("negativeInteger");
    public static final QNameToken NMTOKEN = xs("NMTOKEN");
    public static final QNameToken NONNEGATIVEINTEGER = xs("nonNegativeInteger");
    public static final QNameToken NONPOSITIVEINTEGER = xs("nonPositiveInteger");
    public static final QNameToken NORMALIZEDSTRING = xs("normalizedString");
    public static final QNameToken NOTATION = xs("NOTATION");
    public static final QNameToken POSITIVEINTEGER = xs("positiveInteger");
    public static final QNameToken QNAME = xs("QName");
    public static final QNameToken SHORT = xs("short");
    public static final QNameToken STRING = xs("string");
    public static final QNameToken TIME = xs("time");
    public static final QNameToken TOKEN = xs("token");
    public static final QNameToken UNSIGNEDBYTE = xs("unsignedByte");
    public static final QNameToken UNSIGNEDINT = xs("unsignedInt");
    public static final QNameToken UNSIGNEDLONG = xs("unsignedLong");
    public static final QNameToken UNSIGNEDSHORT = xs("unsignedShort");
    public static final QNameToken YEARMONTHDURATION = xs("yearMonthDuration");
  }

  /**
   * The elements of a schema document.
   */
  public static final class Schema
  {
    /**
     * These tokens are made only when Schema is first used, apart from the type names, since each
     * nested class loads on its own.
     */
    public static final QNameToken ALL = xs("all");
    public static final QNameToken ANY = xs("any");
    public static final QNameToken ATTRIBUTE = xs("attribute");
    public static final QNameToken CHOICE = xs("choice");
    public static final QNameToken COMPLEXCONTENT = xs("complexContent");
    public static final QNameToken COMPLEXTYPE = xs("complexType");
    public static final QNameToken ELEMENT = xs("element");
    public static final QNameToken EXTENSION = xs("extension");
    public static final QNameToken RESTRICTION = xs("restriction");
    public static final QNameToken SCHEMA = xs("schema");
    public static final QNameToken SEQUENCE = xs("sequence");
    public static final QNameToken SIMPLECONTENT = xs("simpleContent");
  }

  /**
   * The name local in the XML Schema namespace.
   */
  public static QNameToken xs(String local)
  {
    // The checked XQRLSystemException becomes an unchecked IllegalArgumentException so that xs can
    // sit in static field initializers; a failure then surfaces as an ExceptionInInitializerError
    // of the class being loaded.
    try {
      // The URI token is built from the string on each call; any sharing of equal names is left to
      // TokenFactory.
      return TokenFactory.createQName(local, TokenFactory.createURI(XMLSchemaURI));
    } catch (XQRLSystemException e) {
      throw new IllegalArgumentException(e.getMessage());
    }
  }

  /**
   * No instances: everything is static.
   */
  private Constants()
  {
  }
}
