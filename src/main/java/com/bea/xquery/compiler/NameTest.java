package com.bea.xquery.compiler;

import com.bea.xquery.tokens.QNameToken;
import com.bea.xquery.tokens.StringToken;
import com.bea.xquery.tokens.URIToken;

import java.io.Serializable;

/**
 * The name part of a path step or of an element or attribute type: a name or a wildcard. The
 * name is kept as written (prefix:local, or *, prefix:*, *:local); the URI is the namespace of
 * its prefix, or null for none. It prints as {uri}name, or name without a URI.
 */
public final class NameTest implements Serializable
{
  /** One name: the URI and the local name must both match. */
  public static final int NAME = 0;
  /** *: every name. */
  public static final int ANY = 1;
  /** prefix:*: every local name in the URI. */
  public static final int ANY_LOCAL = 2;
  /** *:local: the local name in any namespace. */
  public static final int ANY_URI = 3;

  public NameTest(int kind, URIToken uri, StringToken name)
  {
    m_kind = kind;
    m_uri = uri;
    m_name = name;
  }

  public NameTest(QNameToken name)
  {
    this(NAME, name.getURI(), name.getName());
  }

  public int getKind()
  {
    return m_kind;
  }

  public URIToken getURI()
  {
    return m_uri;
  }

  /**
   * The name after its prefix; null for *.
   */
  public String getLocalName()
  {
    if (m_name == null) return null;
    String name = m_name.getValue();
    return name.substring(name.lastIndexOf(':') + 1);
  }

  public boolean matches(QNameToken name)
  {
    return matches(name.getURI(), name.getName().getValue());
  }

  /**
   * True if every name that t matches, this matches too.
   */
  public boolean subsumes(NameTest t)
  {
    if (m_kind == ANY) return true;
    return t.m_kind == NAME ? matches(t.m_uri, t.getLocalName()) : equals(t);
  }

  public boolean equals(Object o)
  {
    if (!(o instanceof NameTest)) return false;
    NameTest t = (NameTest)o;
    return t.m_kind == m_kind && value(t.m_uri).equals(value(m_uri)) &&
           (m_kind == ANY || m_kind == ANY_LOCAL || getLocalName().equals(t.getLocalName()));
  }

  public int hashCode()
  {
    return m_kind + value(m_uri).hashCode() + (m_name == null ? 0 : getLocalName().hashCode());
  }

  public String toString()
  {
    return (m_uri == null ? "" : "{" + m_uri.getValue() + "}") + (m_name == null ? "*" : m_name.getValue());
  }

  private boolean matches(URIToken uri, String local)
  {
    if (m_kind == ANY) return true;
    if (m_kind != ANY_URI && !value(uri).equals(value(m_uri))) return false;
    return m_kind == ANY_LOCAL || local.equals(getLocalName());
  }

  private static String value(URIToken uri)
  {
    return uri == null ? "" : uri.getValue();
  }

  private final int m_kind;
  private final URIToken m_uri;
  private final StringToken m_name;
}
