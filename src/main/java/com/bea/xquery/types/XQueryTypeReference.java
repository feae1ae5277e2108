package com.bea.xquery.types;

import com.bea.xquery.exceptions.XQRLException;
import com.bea.xquery.schema.Constants;
import com.bea.xquery.tokens.QNameToken;

import java.util.Set;

/**
    A declared type given by its XQueryType, as the content of an element
    or attribute. A named type prints and writes its schema by its name.
  */
public final class XQueryTypeReference extends XQueryTypeSpecifier
{
    public static XQueryTypeReference of( XQueryType t )
    {
        return new XQueryTypeReference(t, null);
    }

    /**
     * The type is made from the tree on first use, which lets the type nodes refer to types
     * while the type constants are not made yet.
     */
    static XQueryTypeReference of( XQueryTypeNode tree )
    {
        return new XQueryTypeReference(null, tree);
    }

    public boolean equals( Object o )
    {
        return o instanceof XQueryTypeReference && effectiveType().equals(((XQueryTypeReference)o).effectiveType());
    }

    boolean clearToString() { return effectiveType().asTree().clearToString(); }

    synchronized XQueryType effectiveType()
    {
        if ( m_type == null )
            m_type = XQueryType.of(m_tree);
        return m_type;
    }

    boolean isSubtypeOf( XQueryTypeSpecifier t ) { return effectiveType().isSubtypeOf(t.effectiveType()); }

    /**
     * A named type becomes a type attribute, another one an anonymous complex type.
     */
    void toSchema( SchemaGenerator sg ) throws XQRLException
    {
        QNameToken name = name();
        if ( name != null )
            sg.putTypeAttribute(name);
        else
        {
            sg.putBeginElement(Constants.Schema.COMPLEXTYPE, 0);
            sg.putBeginElement(Constants.Schema.SEQUENCE, 0);
            effectiveType().asTree().toSchema(sg, 0);
            sg.putEndElement();
            sg.putEndElement();
        }
    }

    /**
     * A type met again within itself prints as "..." when it has no name.
     */
    String toString( Set seen )
    {
        QNameToken name = name();
        if ( name != null )
            return name.toString();
        XQueryType t = effectiveType();
        if ( !seen.add(t) )
            return "...";
        String s = t.asTree().toString(seen);
        seen.remove(t);
        return s;
    }

    XQueryTypeSpecifier visit( XQueryTypeNode.Visitor v, int depth )
    {
        XQueryTypeNode n = effectiveType().asTree(), n1 = n.visit(v, depth + 1);
        return ( v.create() && n1 != n ) ? of(XQueryType.of(n1)) : this;
    }

    // Private ===============================================================
    //

    private XQueryTypeReference( XQueryType t, XQueryTypeNode tree )
    {
        m_type = t;
        m_tree = tree;
    }

    private QNameToken name()
    {
        XQueryType t = effectiveType();
        return t.qName() != null ? t.qName() : t.name();
    }

    private XQueryType m_type;
    private final XQueryTypeNode m_tree;
}
