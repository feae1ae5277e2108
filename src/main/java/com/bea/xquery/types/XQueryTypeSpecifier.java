package com.bea.xquery.types;

import com.bea.xquery.exceptions.XQRLException;
import com.bea.xquery.util.HashFactory;

import java.io.Serializable;
import java.util.Set;

/**
    Wrapper around an XQueryType representing a declared type.
  */

public abstract class XQueryTypeSpecifier implements Cloneable, Serializable
{
    /**
     * Returns this same instance rather than a copy.
     */
    public Object clone() { return this; }


    /** Equality operator.
        @param o The object to compare this object against.
        @return True iff the objects are equal.
      */
    public abstract boolean equals( Object o );

    /**
     * Final and based only on the effective type, so subclass equals must treat specifiers with
     * equal effective types consistently with this hash.
     */
    public final int hashCode() { return effectiveType().hashCode() + 1; }
    /**
     * Each call starts with a fresh empty set.
     */
    public final String toString() { return toString(HashFactory.createSet()); }


    abstract boolean clearToString();

    abstract XQueryType effectiveType();

    abstract boolean isSubtypeOf( XQueryTypeSpecifier t );

    abstract void toSchema( SchemaGenerator sg ) throws XQRLException;

    abstract String toString( Set seen );

    abstract XQueryTypeSpecifier visit( XQueryTypeNode.Visitor v, int depth );
}
