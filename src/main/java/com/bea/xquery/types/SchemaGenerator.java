package com.bea.xquery.types;

import com.bea.xquery.exceptions.XQRLException;
import com.bea.xquery.runtime.util.TokenBuffer;
import com.bea.xquery.schema.Constants;
import com.bea.xquery.tokens.QNameToken;
import com.bea.xquery.tokens.TokenFactory;

/**
 * Writes the tokens of an XML Schema document into a token buffer. The schema element binds the
 * prefix xs, which names the types of XML Schema in attribute values.
 */
final class SchemaGenerator
{
  SchemaGenerator(TokenBuffer buffer)
  {
    m_buffer = buffer;
  }

  /**
   * No target namespace for a null one.
   */
  void putBeginSchema(String targetNamespace) throws XQRLException
  {
    m_buffer.add(TokenFactory.createBeginElement(Constants.Schema.SCHEMA, null));
    m_buffer.add(TokenFactory.createNamespace(TokenFactory.createQName("xs", Constants.XMLSchemaURI)));
    if (targetNamespace != null) putAttribute("targetNamespace", targetNamespace);
  }

  /**
   * Whether a declaration put now is a top-level one: no element of this generator is open.
   */
  boolean isTopLevel()
  {
    return m_depth == 0;
  }

  /**
   * The namespace of the top-level declarations, for the schema's targetNamespace; null if none.
   */
  String getTargetNamespace()
  {
    return m_targetNamespace;
  }

  void setTargetNamespace(String uri)
  {
    m_targetNamespace = uri;
  }

  /**
   * Flags 1 make the particle optional, 2 repeated.
   */
  void putBeginElement(QNameToken name, int flags) throws XQRLException
  {
    m_depth++;
    m_buffer.add(TokenFactory.createBeginElement(name, null));
    if ((flags & 3) != 0) putAttribute("minOccurs", "0");
    if ((flags & 2) != 0) putAttribute("maxOccurs", "unbounded");
  }

  void putAttribute(String name, String value) throws XQRLException
  {
    m_buffer.add(TokenFactory.createBeginAttribute(TokenFactory.createQName(name), null));
    m_buffer.add(TokenFactory.createString(value));
    m_buffer.add(TokenFactory.createEndAttribute());
  }

  /**
   * Nothing for a null name.
   */
  void putNameAttribute(QNameToken name) throws XQRLException
  {
    if (name != null) putAttribute("name", name.getName().getValue());
  }

  void putTypeAttribute(QNameToken type) throws XQRLException
  {
    putTypeAttribute("type", type);
  }

  /**
   * A name of XML Schema gets the prefix xs; others are written by their local name.
   */
  void putTypeAttribute(String attribute, QNameToken type) throws XQRLException
  {
    boolean xs = type.getURI() != null && Constants.XMLSchemaURI.equals(type.getURI().getValue());
    putAttribute(attribute, (xs ? "xs:" : "") + type.getName().getValue());
  }

  void putEndElement()
  {
    m_depth--;
    m_buffer.add(TokenFactory.createEndElement());
  }

  private final TokenBuffer m_buffer;
  private int m_depth;
  private String m_targetNamespace;
} // SchemaGenerator
