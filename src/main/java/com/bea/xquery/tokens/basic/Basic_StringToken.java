/*
 * Builds string-valued tokens, optionally tagged with a type name. Without caching, each create
 * returns a new object. With caching, tokens are interned in a shared map keyed by the (value,
 * name) pair, so equal requests return the same object. A null name gives a plain token; otherwise
 * Derived reports the name and resolves the schema type through the context.
 */
package com.bea.xquery.tokens.basic;

import com.bea.xquery.tokens.BEA_StringToken;
import com.bea.xquery.tokens.QNameToken;
import com.bea.xquery.tokens.StringToken;
import com.bea.xquery.types.XQueryType;
import com.bea.xquery.util.HashFactory;
import com.bea.xquery.util.MyHashMap;
import com.bea.xquery.util.Pair;
import com.bea.xquery.xdbc.Context;

public class Basic_StringToken extends BEA_StringToken implements StringToken
{
    public final String getValue()
    {
        return m_value;
    }

    /**
     * The cache flag only affects whether an instance is shared; the kind of token chosen depends
     * on name alone.
     */
    public static StringToken create(String  value, QNameToken name, boolean cache)
    {
        if (!cache)
        {
            return name == null ? new Basic_StringToken(value) :
                                  new Derived(value, name);
        }
        // Lookup and insert happen under one lock, so two threads asking for the same pair cannot
        // each create and store their own token.
        synchronized(m_cache)
        {
            Pair p = new Pair(value, name);
            StringToken t = (StringToken) m_cache.get(p);

            // Only a cache miss creates a token; it is stored under the same pair for later calls.
            if (t == null)
            {
                t = name == null ? new Basic_StringToken(value) :
                                   new Derived(value, name);
                m_cache.putFast(p, t);
            }

            return t;
        }
    }

    protected Basic_StringToken(String  value)
    {
        m_value=value;
    }

    private static final class Derived extends Basic_StringToken
    {

        Derived(String  value, QNameToken elem)
        {
            super(value);
            m_name=elem;
        }

        public QNameToken getTypeQName()
        {
            return m_name;
        }

        /**
         * The type is looked up by name through the context's type manager on every call; nothing
         * is cached here.
         */
        public XQueryType getXQueryType(Context ctx)
        {
            return ctx.getTypeManager().findType(m_name);
        }

        private final QNameToken m_name;
    }


    private final String m_value;

    private static MyHashMap m_cache =
       HashFactory.createMyMap();

}
