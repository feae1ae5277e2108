/*
 * Singleton type node for namespace nodes; readResolve makes deserialization return the shared
 * NAMESPACE instance.
 */
package com.bea.xquery.types;

import java.io.ObjectStreamException;
import java.io.Serializable;

public final class XQueryTypeNamespaceNode extends XQueryTypeNode implements Serializable
{
    public String toString() { return "namespace"; }
    XQueryTypeNamespaceNode() { super(); }

    private Object readResolve() throws ObjectStreamException { return NAMESPACE; }

} // XQueryTypeNamespaceNode
