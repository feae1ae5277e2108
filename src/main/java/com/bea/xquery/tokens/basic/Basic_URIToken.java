/*
 * Builds URI tokens that are always interned, unlike string tokens, where caching is optional.
 * create rejects a null value up front, then looks up or creates the token under the cache lock. A
 * null name gives a plain token; otherwise Derived carries the name and resolves the schema type
 * from the context.
 */
package com.bea.xquery.tokens.basic;

import com.bea.xquery.tokens.BEA_URIToken;
import com.bea.xquery.tokens.QNameToken;
import com.bea.xquery.tokens.StringToken;
import com.bea.xquery.tokens.URIToken;
import com.bea.xquery.types.XQueryType;
import com.bea.xquery.util.Pair;
import com.bea.xquery.xdbc.Context;

/**
 *
 * Instances are interned in a shared cache keyed by value and type name.
 *
 */
public class Basic_URIToken extends BEA_URIToken implements StringToken,URIToken
{
    public final String getValue()
    {
        return m_value;
    }

    public static URIToken create(String value, QNameToken name)
    {
        // Checked before taking the lock, so a null value never reaches the cache key.
        if (value == null) throw new NullPointerException();

        synchronized(m_cache)
        {
            // Lookup and insert share one lock, so concurrent callers with equal value and name
            // receive the same instance.
            Pair p = new Pair(value, name);
            URIToken t = (URIToken) m_cache.get(p);
            if (t == null)
            {
                t = name == null ? new Basic_URIToken(value) :
                                   new Derived(value, name);
                m_cache.putFast(p, t);
            }
            return t;
        }
    }

    protected Basic_URIToken(String value)
    {
        m_value=value;
    }

    private static final class Derived extends Basic_URIToken
    {
        Derived(String  value, QNameToken elem)
        {
            super(value);
            m_name = elem;
        }

        public QNameToken getTypeQName()
        {
            return m_name;
        }

        /**
         * Resolved through the context's type manager on each call, using the stored name.
         */
        public XQueryType getXQueryType(Context ctx)
        {
            return ctx.getTypeManager().findType(m_name);
        }

        private final QNameToken m_name;
    }

    private final String m_value;

    private final static com.bea.xquery.util.MyHashMap m_cache =
       com.bea.xquery.util.HashFactory.createMyMap();

}
