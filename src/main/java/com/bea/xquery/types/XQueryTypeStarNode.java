/*
 * Represents zero or more repetitions of one operand type. Instances come from of, which maps null
 * to EMPTY and returns EMPTY, ERROR and existing star nodes unchanged. The attributes, children,
 * data, descendants, validate and visit methods map the operand and wrap it again through of only
 * when it changed. The node builds a Kleene-star NFA and prints itself with a trailing '*'.
 */
package com.bea.xquery.types;

import com.bea.xquery.exceptions.XQRLException;
import com.bea.xquery.xdbc.Context;

import java.util.Set;

/**
    XQuery type representing zero or more of a specified type.
  */
public final class XQueryTypeStarNode extends XQueryTypeNode
{
    private int    m_hashCode;
    private final XQueryTypeNode m_ofType;

    @Override
    public Object clone() { return new XQueryTypeStarNode((XQueryTypeNode)m_ofType.clone()); }

    @Override
    public boolean equals( Object o )
    {
        if ( o == this )
            return true;
        if ( o == null || o.getClass() != getClass() )
            return false;
        return m_ofType.equals(((XQueryTypeStarNode)o).m_ofType);
    }

    @Override
    public int hashCode() { if ( m_hashCode == 0 ) m_hashCode = m_ofType.hashCode() + 1; return m_hashCode; }

    /**
        Creates a type node representing zero or more repetitions of the
        specified type.  A null type yields EMPTY; EMPTY, ERROR and star
        nodes are returned unchanged.
      */
    public static XQueryTypeNode of( XQueryTypeNode n )
    {
        if ( n == null )
            return EMPTY;
        // Starring an already starred type adds nothing, so of(of(X)) returns the same node as
        // of(X).
        if ( n == EMPTY || n == ERROR || n instanceof XQueryTypeStarNode )
            return n;
        return new XQueryTypeStarNode(n);
    }

    @Override
    XQueryTypeNode attributes( Set seen, boolean internal ) {
        XQueryTypeNode n = m_ofType.attributes(seen,internal);
        // Unlike the sequence node, a null result from the operand makes the whole starred type
        // null.
        if ( n == null )  return null;
        return (n == m_ofType) ? this : of(n);
    }

    @Override
    XQueryTypeNode children( Set seen, int depth ) {
        XQueryTypeNode n = m_ofType.children(seen,depth);
        if ( n == null )  return null;
        return (n == m_ofType) ? this : of(n);
    }

    @Override
    boolean clearToString()
    {
        if ( super.clearToString() )
        {
            m_ofType.clearToString();
            return true;
        }
        return false;
    }

    @Override
    XQueryTypeNode data() {
        XQueryTypeNode n = m_ofType.data();
        if ( n == null )  return null;
        return (n == m_ofType) ? this : of(n);
    }

    @Override
    XQueryTypeNode descendants( Set seen, boolean internal ) {
        XQueryTypeNode n = m_ofType.descendants(seen,internal);
        if ( n == null )  return null;
        return (n == m_ofType) ? this : of(n);
    }

    /**
     * Read by XQueryTypeSeqNode.toString to print X*,X as X+.
     */
    XQueryTypeNode ofType() { return m_ofType; }

    /**
     * Repetition leaves the prime type unchanged, so the operand's prime type is passed through.
     */
    @Override
    XQueryTypeNode primeType() { return m_ofType.primeType(); }

    @Override
    int quantifier() { return m_quantProduct[ m_ofType.quantifier() ][ 4 ]; }

    @Override
    XQueryTypeNFA toNFA()
    {
        XQueryTypeNFA nfa = new XQueryTypeNFA(), nfa1 = m_ofType.toNFA();
        // Star construction: the start enters the operand or skips straight to the end for zero
        // repetitions, and the operand's end either exits or loops back to the operand's start for
        // another repetition.
        new Transition(nfa.startState(), EMPTY, nfa1.startState());
        new Transition(nfa.startState(), EMPTY, nfa.endState());
        new Transition(nfa1.endState(), EMPTY, nfa.endState());
        new Transition(nfa1.endState(), EMPTY, nfa1.startState());
        nfa.absorbStatesOf(nfa1);
        return nfa;
    }

    @Override
    void toSchema( SchemaGenerator sg, int flags ) throws XQRLException
    {
        m_ofType.toSchema(sg, flags|2);
    }

    @Override
    String toString( Set seen )
    {
        // Uses the cached m_toString when it is set; otherwise prints the operand followed by '*'.
        return m_toString != null ? m_toString : new StringBuffer().append(m_ofType.toString(seen)).append('*').toString();
    }

    @Override
    XQueryTypeNode validate(Context ctx)
        throws XQRLException
    {
        XQueryTypeNode n = m_ofType.validate(ctx);
        if ( n == null )  return null;
        return (n == m_ofType) ? this : of(n);
    }

    protected XQueryTypeNode visit( Visitor v, int depth )
    {
        final XQueryTypeNode n0 = v.visit(this,depth);
        if ( v.stop() )  return n0;
        XQueryTypeNode n1 = m_ofType.visit(v,depth);
        if ( v.stop() )  return n1;
        // Rebuilds only when the visitor creates nodes and the operand changed; a null result goes
        // through of, which turns it into EMPTY.
        return (v.create() && n1 != m_ofType) ? of(n1) : this;
    }

    // Private ===============================================================
    //

    private XQueryTypeStarNode( XQueryTypeNode n )
    {
        m_ofType = n;
        m_hashCode = 0;
    }
}
