package com.bea.xquery.tokens;

import com.bea.xquery.exceptions.XQRLSystemException;
import com.bea.xquery.types.XQueryType;
import com.bea.xquery.util.HashFactory;
import com.bea.xquery.xdbc.Context;

import java.util.Map;

/**
 * Instances are shared: create() returns one cached token per equal name and URI pair, and
 * equality compares name and URI values.
 */
class BEA_QNameToken extends BEA_Token implements QNameToken
{
  //---------------------------------------------------------------------
  //    Methods
  //---------------------------------------------------------------------
  public final void appendTo(final StringBuffer sb)
  {
    sb.append('[');
    sb.append(m_name.getValue());
    // The URI part is printed only when present, e.g. name "a" with URI "u" gives [a@u], and
    // without a URI gives [a].
    if (m_uri != null && m_uri.toString() != null)
    {
      sb.append('@');
      sb.append(m_uri.getValue());
    }
    sb.append(']');
  }

  public boolean equals(final Object o)
  {
    // identical
    if (o == this) return true;

    // only other QName tokens can be equal
    if (o instanceof QNameToken)
    {
      // look for overt differences
      QNameToken t = (QNameToken)o;
      // URI presence must match: a token without a URI equals only another token without one.
      if ((m_uri == null) && (t.getURI() != null)) return false;
      if ((m_uri != null) && (t.getURI() == null)) return false;

      // otherwise check values of names and uris
      return ( m_name.equals(t.getName()) &&
               ((m_uri == null) || m_uri.equals(t.getURI())) );
    }
    return false;
  }

  public final short getKind()
  {
    return Token.Kind.QNAME;
  }

  public StringToken getName()
  {
    return m_name;
  }

  public URIToken getURI()
  {
    return m_uri;
  }

  public XQueryType getXQueryType(final Context ctx)
  {
    return (XQueryType.QNAME);
  }

  public int hashCode()
  {
    // Stays consistent with equals: equal names and URIs give equal sums.
    return (m_name.hashCode() + (m_uri != null ? m_uri.hashCode() : 0) + 1);
  }

  public boolean hasURI()
  {
    return (! isURIEmpty());
  }

  public boolean isURIEmpty()
  {
    return (m_uri == null);
  }

  public String toString()
  {
    final StringBuffer sb  = new StringBuffer(64);
    appendTo(sb);
    return (sb.toString());
  }

  //---------------------------------------------------------------------
  //    Methods --- internal
  //---------------------------------------------------------------------
  /**
   * Returns the shared token for the given name and uri, creating and
   * caching it if it does not exist yet.
   */
  static QNameToken create(final StringToken  name,
                           final URIToken     uri) throws XQRLSystemException
  {
    // CANNOT be null
    if (name.getValue() == null) throw new XQRLSystemException(1048);

    // check to see if the token already exists
    synchronized (m_cache)
    {
      // The new token serves as the lookup key and is kept only if no equal token is cached yet,
      // so every caller gets the first instance made for that pair.
      final QNameToken tNew = new BEA_QNameToken(name,uri);
      QNameToken t = (QNameToken)m_cache.get(tNew);
      if (t == null)
      {
        t = tNew;
        m_cache.put(t,t);
      }
      return (t);
    }
  }

  /**
   * A name is read back as its shared token.
   */
  private Object readResolve() throws XQRLSystemException
  {
    return create(m_name, m_uri);
  }

  //---------------------------------------------------------------------
  //    Constructors --- private
  //---------------------------------------------------------------------
  private BEA_QNameToken(final StringToken name,final URIToken uri)
  {
    m_name = name;
    m_uri = uri;
  }

  //---------------------------------------------------------------------
  //    Data Members --- private
  //---------------------------------------------------------------------
  private final StringToken m_name;
  private final URIToken    m_uri;
  /**
   * This is shared by all threads; it is read and written only inside synchronized(m_cache).
   */
  private final static Map  m_cache = HashFactory.createMyMap();
}
