/*
 * Represents a named complex type as a node whose identity is its name alone. Its axes and data
 * all come from the content of its derivation's effective type. Subtyping goes up through the
 * chain of base types, and the schema form is a named complexType that the derivation fills in.
 */
package com.bea.xquery.types;

import com.bea.xquery.exceptions.XQRLException;
import com.bea.xquery.schema.Constants;
import com.bea.xquery.tokens.QNameToken;

import java.util.Set;

/**
    A named complex type, known by its name. Its axes are those of its
    content; it is a subtype of the types it is derived from.
  */
public final class XQueryTypeComplexNamedNode extends XQueryTypeNode
{
    public static XQueryTypeNode of( QNameToken name, XQueryTypeDerivation derivation )
    {
        return new XQueryTypeComplexNamedNode(name, derivation);
    }

    public boolean equals( Object o )
    {
        // Equality and hash use only the name, so two nodes with the same name but different
        // derivations are equal.
        return o instanceof XQueryTypeComplexNamedNode && m_name.equals(((XQueryTypeComplexNamedNode)o).m_name);
    }

    public int hashCode() { return m_name.hashCode(); }

    XQueryTypeNode attributes( Set seen, boolean internal ) { return content().attributes(seen, internal); }

    XQueryTypeNode children( Set seen, int depth ) { return content().children(seen, depth); }

    XQueryTypeNode data() { return content().data(); }

    XQueryTypeNode descendants( Set seen, boolean internal ) { return content().descendants(seen, internal); }

    boolean isSubtypeOf( XQueryTypeNode n )
    {
        // After checking itself and ITEM, the test recurses into the base type's tree, so for A
        // derived from B derived from C, A is a subtype of C through B.
        return equals(n) || n == ITEM || m_derivation.baseType().asTree().isSubtypeOf(n);
    }

    QNameToken name() { return m_name; }

    /**
     * The flags argument is not used: the complexType is always opened with flags 0.
     */
    void toSchema( SchemaGenerator sg, int flags ) throws XQRLException
    {
        sg.putBeginElement(Constants.Schema.COMPLEXTYPE, 0);
        sg.putNameAttribute(m_name);
        m_derivation.toSchema(sg);
        sg.putEndElement();
    }

    String toString( Set seen ) { return m_name.toString(); }

    // Private ===============================================================
    //

    private XQueryTypeComplexNamedNode( QNameToken name, XQueryTypeDerivation derivation )
    {
        m_name = name;
        m_derivation = derivation;
    }

    /**
     * Every axis reaches the content through the derivation's effective type, converted to a tree.
     */
    private XQueryTypeNode content() { return m_derivation.effectiveType().asTree(); }

    private final QNameToken m_name;
    private final XQueryTypeDerivation m_derivation;
}
