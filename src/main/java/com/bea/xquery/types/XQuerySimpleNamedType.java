/*
 * Interns user-defined atomic types in a static map keyed by a Pair of base type and name, so of()
 * hands back the same instance for the same base and name. Deserialization goes through
 * readResolve, which rebuilds the name from its local part and the kept URI and looks it up again
 * through of().
 */
package com.bea.xquery.types;

import com.bea.xquery.exceptions.XQRLSystemException;
import com.bea.xquery.tokens.QNameToken;
import com.bea.xquery.tokens.TokenFactory;
import com.bea.xquery.util.HashFactory;
import com.bea.xquery.util.Pair;

import java.io.InvalidObjectException;
import java.io.ObjectStreamException;
import java.util.Map;

/**
 * A user-defined atomic type: a name for a restriction of its base type. There is one instance
 * per base and name, also after deserialization.
 */
public final class XQuerySimpleNamedType extends XQuerySimpleType
{
  public static XQuerySimpleNamedType of(XQuerySimpleType base, QNameToken name)
  {
    // Holding the map's lock across lookup and insert stops two threads from creating rival
    // instances.
    synchronized (m_types)
    {
      Pair key = new Pair(base, name);
      XQuerySimpleNamedType t = (XQuerySimpleNamedType)m_types.get(key);
      if (t == null)
      {
        t = new XQuerySimpleNamedType(name, base);
        m_types.put(key, t);
      }
      return t;
    }
  } // of

  private XQuerySimpleNamedType(QNameToken name, XQuerySimpleType base)
  {
    super(name, base);
    // The URI is kept here because the superclass does not serialize the name.
    m_uri = name.getURI() == null ? null : name.getURI().getValue();
  }

  private Object readResolve() throws ObjectStreamException
  {
    try {
      return of(base(), TokenFactory.createQName(toString(), m_uri));
    } catch (XQRLSystemException e) {
      throw new InvalidObjectException(e.getMessage());
    }
  } // readResolve

  private final String m_uri;

  private static final Map m_types = HashFactory.createMap();
} // XQuerySimpleNamedType
