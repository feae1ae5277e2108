/*
 * Describes how a named complex type is derived from its base: by extension or restriction, from a
 * complex or a simple base, together with the whole resulting content. Type nodes reach that
 * content through effectiveType, and subtyping compares contents. toSchema writes the
 * complexContent or simpleContent wrapper around the extension or restriction. visit builds a new
 * derivation only when the visitor changes the content.
 */
package com.bea.xquery.types;

import com.bea.xquery.exceptions.XQRLException;
import com.bea.xquery.schema.Constants;

import java.util.Set;

/**
    How a named complex type is derived: its base type, by restriction or
    extension, and the content it has then.
  */
public final class XQueryTypeDerivation extends XQueryTypeSpecifier
{
    /**
     * complexBase: the base is a complex type (else the content is simple); extension: derived by
     * extension (else by restriction). content is the whole content of the derived type.
     */
    public static XQueryTypeDerivation of( XQueryType base, boolean complexBase, XQueryType content, boolean extension )
    {
        return new XQueryTypeDerivation(base, complexBase, content, extension);
    }

    public boolean equals( Object o )
    {
        if ( !(o instanceof XQueryTypeDerivation) )
            return false;
        XQueryTypeDerivation d = (XQueryTypeDerivation)o;
        // A derivation is equal only when base, content and both flags all match.
        return m_base.equals(d.m_base) && m_content.equals(d.m_content) &&
               m_complexBase == d.m_complexBase && m_extension == d.m_extension;
    }

    XQueryType baseType() { return m_base; }

    /**
     * Only the content tree's cached strings are cleared; the base is left untouched.
     */
    boolean clearToString() { return m_content.asTree().clearToString(); }

    XQueryType effectiveType() { return m_content; }

    /**
     * Subtyping compares the contents alone, ignoring the bases and the flags.
     */
    boolean isSubtypeOf( XQueryTypeSpecifier t ) { return m_content.isSubtypeOf(t.effectiveType()); }

    void toSchema( SchemaGenerator sg ) throws XQRLException
    {
        sg.putBeginElement(m_complexBase ? Constants.Schema.COMPLEXCONTENT : Constants.Schema.SIMPLECONTENT, 0);
        sg.putBeginElement(m_extension ? Constants.Schema.EXTENSION : Constants.Schema.RESTRICTION, 0);
        // The base is named by its qualified name when it has one, and otherwise by name().
        sg.putTypeAttribute("base", m_base.qName() != null ? m_base.qName() : m_base.name());
        // Only a complex base gets the content particle written; simple content writes just the
        // base reference.
        if ( m_complexBase )
            m_content.asTree().toSchema(sg, 0);
        sg.putEndElement();
        sg.putEndElement();
    }

    String toString( Set seen )
    {
        return new StringBuffer().append(m_extension ? "extension of " : "restriction of ")
            .append(m_base.qName() != null ? m_base.qName().toString() : m_base.toString())
            .append(" { ").append(m_content.asTree().toString(seen)).append(" }").toString();
    }

    XQueryTypeSpecifier visit( XQueryTypeNode.Visitor v, int depth )
    {
        XQueryTypeNode n = m_content.asTree(), n1 = n.visit(v, depth + 1);
        // The content is visited one level deeper. A new derivation with the same base and flags
        // is made only when the visitor creates and the content came back different; otherwise
        // this is returned.
        return ( v.create() && n1 != n ) ? of(m_base, m_complexBase, XQueryType.of(n1), m_extension) : this;
    }

    // Private ===============================================================
    //

    private XQueryTypeDerivation( XQueryType base, boolean complexBase, XQueryType content, boolean extension )
    {
        m_base = base;
        m_complexBase = complexBase;
        m_content = content;
        m_extension = extension;
    }

    private final XQueryType m_base, m_content;
    private final boolean m_complexBase, m_extension;
}
