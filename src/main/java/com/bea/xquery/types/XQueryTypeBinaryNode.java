/*
 * Holds two operand type nodes and sends each axis (attributes, children, descendants), data and
 * validation through both operands, handing the two results to the subclass's combine. Equality
 * compares the class and both operands in order. The hash is computed once and then cached.
 */
package com.bea.xquery.types;

import com.bea.xquery.exceptions.XQRLException;
import com.bea.xquery.xdbc.Context;

import java.util.Set;

/**
    XQuery type node with two operands, whose axis and visitor results are the same
    combination of the operands' results.
  */
abstract class XQueryTypeBinaryNode extends XQueryTypeNode
{
    /**
     * A cached hash of 0 means it has not been computed yet, so a sum that comes to 0 is
     * recomputed on every call.
     */
    private int    m_hashCode;
    final XQueryTypeNode m_n1, m_n2;

    XQueryTypeBinaryNode( XQueryTypeNode n1, XQueryTypeNode n2 )
    {
        m_n1 = n1;
        m_n2 = n2;
    }

    /**
     * The combination of the results n1 and n2 of the operands, this when they are unchanged.
     */
    abstract XQueryTypeNode combine( XQueryTypeNode n1, XQueryTypeNode n2 );

    @Override
    public boolean equals( Object o )
    {
        if ( o == this )
            return true;
        if ( o == null || o.getClass() != getClass() )
            return false;
        XQueryTypeBinaryNode t = (XQueryTypeBinaryNode)o;
        return m_n1.equals(t.m_n1) && m_n2.equals(t.m_n2);
    }

    @Override
    public int hashCode() {
        if ( m_hashCode == 0 )
            m_hashCode = m_n1.hashCode() + m_n2.hashCode() + (this instanceof XQueryTypeAltNode ? 2 : 3);
        return m_hashCode;
    }

    @Override
    XQueryTypeNode attributes( Set seen, boolean internal ) {
        return combine(m_n1.attributes(seen,internal), m_n2.attributes(seen,internal));
    }

    @Override
    XQueryTypeNode children( Set seen, int depth ) {
        return combine(m_n1.children(seen,depth), m_n2.children(seen,depth));
    }

    @Override
    boolean clearToString()
    {
        // The operands are cleared only when the superclass call returns true; otherwise false is
        // passed up and the operands are left alone.
        if ( super.clearToString() )
        {
            m_n1.clearToString();
            m_n2.clearToString();
            return true;
        }
        return false;
    }

    @Override
    XQueryTypeNode data() {
        return combine(m_n1.data(), m_n2.data());
    }

    @Override
    XQueryTypeNode descendants( Set seen, boolean internal ) {
        return combine(m_n1.descendants(seen,internal), m_n2.descendants(seen,internal));
    }

    @Override
    XQueryTypeNode validate(Context ctx)
        throws XQRLException
    {
        return combine(m_n1.validate(ctx), m_n2.validate(ctx));
    }

    /**
     * The visitor sees this node first, then the first and second operands at the same depth.
     * After each step, a stop request returns that step's result at once. When the visitor
     * creates, the operand results are combined (this when both are unchanged); otherwise this
     * node is returned as it is.
     */
    protected XQueryTypeNode visit( Visitor v, int depth )
    {
        final XQueryTypeNode n0 = v.visit(this,depth);
        if ( v.stop() )  return n0;
        XQueryTypeNode n1 = m_n1.visit(v,depth);
        if ( v.stop() )  return n1;
        XQueryTypeNode n2 = m_n2.visit(v,depth);
        if ( v.stop() )  return n2;
        return v.create() ? combine(n1, n2) : this;
    }
}
