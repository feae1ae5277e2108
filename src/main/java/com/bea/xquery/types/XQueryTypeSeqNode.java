/*
 * Represents one type followed by another, as a node with two immutable operands. Instances are
 * created only by the of factory and by clone, and of collapses trivial cases before it allocates.
 * The attributes, children, data, descendants, validate and visit methods map both operands and
 * rebuild through of only when an operand changed, so unchanged subtrees stay shared. The node
 * also becomes an NFA by concatenation, schema output as a flattened sequence, and a string that
 * uses a plus shorthand.
 */
package com.bea.xquery.types;

import com.bea.xquery.exceptions.XQRLException;
import com.bea.xquery.schema.Constants;
import com.bea.xquery.xdbc.Context;

import java.util.Set;

/**
    XQuery type representing a sequence of 2 types.
  */
public final class XQueryTypeSeqNode extends XQueryTypeNode
{
    /**
     * Lazily computed hash, where 0 means not yet computed; a sum that happens to be 0 is
     * recomputed on each call.
     */
    private int    m_hashCode;
    private final XQueryTypeNode m_n1, m_n2;

    @Override
    public Object clone()
    {
        return new XQueryTypeSeqNode((XQueryTypeNode)m_n1.clone(),
                                     (XQueryTypeNode)m_n2.clone()
                                     );
    }

    @Override
    public boolean equals( Object o )
    {
        if ( o == this )
            return true;
        // Requires the exact same class, so another node kind with equal parts never compares
        // equal.
        if ( o == null || o.getClass() != getClass() )
            return false;
        XQueryTypeSeqNode t = (XQueryTypeSeqNode)o;
        return m_n1.equals(t.m_n1) && m_n2.equals(t.m_n2);
    }
    
    @Override
    public int hashCode() {
        if ( m_hashCode == 0 )
            m_hashCode = m_n1.hashCode() + m_n2.hashCode() + 1;
        return m_hashCode;
    }

    /**
        Creates a type node representing the sequence of the given types,
        simplifying null, ERROR, EMPTY and TEXT operands.
      */
    public static XQueryTypeNode of(XQueryTypeNode n1, XQueryTypeNode n2 )
    {
        // The checks run in this order, so of(EMPTY, ERROR) gives ERROR and of(EMPTY, EMPTY) gives
        // EMPTY, and a null operand outranks all of them.
        if ( n1 == null || n2 == null )
            return null;
        if ( n1 == ERROR || n2 == ERROR )
            return ERROR;
        if ( n1 == EMPTY )
            return n2;
        if ( n2 == EMPTY )
            return n1;
        // Two TEXT operands collapse to a single TEXT instead of a sequence node.
        if ( n1 == TEXT && n2 == TEXT )
            return TEXT;
        return new XQueryTypeSeqNode(n1, n2);
    }

    @Override
    XQueryTypeNode attributes( Set seen, boolean internal ) {
        XQueryTypeNode n1 = m_n1.attributes(seen,internal), n2 = m_n2.attributes(seen,internal);
        // A null result means that operand contributes nothing, so the other side is returned
        // alone; if both sides are null, the result is null.
        if ( n1 == null )  return n2;
        if ( n2 == null )  return n1;
        // Returns this when neither side changed, which avoids an allocation; otherwise of
        // simplifies again, so a side that maps to EMPTY is dropped.
        return (n1 == m_n1 && n2 == m_n2) ? this : of(n1,n2);
    }

    @Override
    XQueryTypeNode child() { return this; }

    @Override
    XQueryTypeNode children( Set seen, int depth ) {
        XQueryTypeNode n1 = m_n1.children(seen,depth), n2 = m_n2.children(seen,depth);
        if ( n1 == null )  return n2;
        if ( n2 == null )  return n1;
        return (n1 == m_n1 && n2 == m_n2) ? this : of(n1,n2);
    }

    @Override
    boolean clearToString()
    {
        // The operands are cleared only when super.clearToString() returns true, and that result
        // is passed up so that the parent makes the same choice.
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
        XQueryTypeNode n1 = m_n1.data(), n2 = m_n2.data();
        if ( n1 == null )  return n2;
        if ( n2 == null )  return n1;
        return (n1 == m_n1 && n2 == m_n2) ? this : of(n1,n2);
    }

    @Override
    XQueryTypeNode descendants( Set seen, boolean internal ) {
        XQueryTypeNode n1 = m_n1.descendants(seen,internal), n2 = m_n2.descendants(seen,internal);
        if ( n1 == null )  return n2;
        if ( n2 == null )  return n1;
        return (n1 == m_n1 && n2 == m_n2) ? this : of(n1,n2);
    }

    @Override
    XQueryTypeNode primeType() { return XQueryTypeAltNode.of(m_n1.primeType(), m_n2.primeType()); }

    @Override
    int quantifier() { return m_quantSum[ m_n1.quantifier() ][ m_n2.quantifier() ]; }

    @Override
    XQueryTypeNFA toNFA()
    {
        XQueryTypeNFA nfa = new XQueryTypeNFA(), nfa1 = m_n1.toNFA(), nfa2 = m_n2.toNFA();
        // Concatenation: EMPTY-labelled transitions link the new start to the first automaton, the
        // first end to the second start, and the second end to the new end, and then both sets of
        // states are merged into nfa.
        new Transition(nfa.startState(), EMPTY, nfa1.startState());
        new Transition(nfa1.endState(), EMPTY, nfa2.startState());
        new Transition(nfa2.endState(), EMPTY, nfa.endState());
        nfa.absorbStatesOf(nfa1);
        nfa.absorbStatesOf(nfa2);
        return nfa;
    }

    @Override
    void toSchema( SchemaGenerator sg, int flags ) throws XQRLException
    {
        // An empty operand emits nothing, so the other operand is written directly with the
        // caller's flags instead of as a one-item sequence.
        if ( m_n1 instanceof XQueryTypeEmptyNode )
            m_n2.toSchema(sg, flags);
        else
        if ( m_n2 instanceof XQueryTypeEmptyNode )
            m_n1.toSchema(sg, flags);
        else
        {
            sg.putBeginElement(Constants.Schema.SEQUENCE, flags);
            sg.putNameAttribute(ownerType().qName());
            // Nested sequences are flattened, so (a,(b,c)) becomes one sequence element that holds
            // a, b and c; the inner items are written with flags 0.
            flattenSeqSchema(sg, m_n1);
            flattenSeqSchema(sg, m_n2);
            sg.putEndElement();
        }
    }

    @Override
    String toString( Set seen ) {
        if ( m_toString != null )
            return m_toString;
        // X*,X and X,X* print as X+. The match compares the starred type by identity (==), so an
        // equal but distinct node prints in the (a,b) form.
        if ( m_n1 instanceof XQueryTypeStarNode && ((XQueryTypeStarNode)m_n1).ofType() == m_n2 )
            return new StringBuffer().append(m_n2.toString(seen)).append('+').toString();
        if ( m_n2 instanceof XQueryTypeStarNode && ((XQueryTypeStarNode)m_n2).ofType() == m_n1 )
            return new StringBuffer().append(m_n1.toString(seen)).append('+').toString();
        return new StringBuffer().append('(').append(m_n1.toString(seen))
                .append(',').append(m_n2.toString(seen)).append(')').toString();
    }

    @Override
    XQueryTypeNode validate(Context ctx)
        throws XQRLException
    {
        XQueryTypeNode n1 = m_n1.validate(ctx), n2 = m_n2.validate(ctx);
        if ( n1 == null )  return n2;
        if ( n2 == null )  return n1;
        return (n1 == m_n1 && n2 == m_n2) ? this : of(n1,n2);
    }

    protected XQueryTypeNode visit( Visitor v, int depth )
    {
        // The visitor sees this node before its operands, and whenever it signals stop, the value
        // at that point is returned at once.
        final XQueryTypeNode n0 = v.visit(this,depth);
        if ( v.stop() )  return n0;
        XQueryTypeNode n1 = m_n1.visit(v,depth);
        if ( v.stop() )  return n1;
        XQueryTypeNode n2 = m_n2.visit(v,depth);
        if ( v.stop() )  return n2;
        // Rebuilds only when the visitor creates nodes and an operand changed; a null operand is
        // replaced by EMPTY, so of drops it instead of returning null.
        return (!v.create() || (n1 == m_n1 && n2 == m_n2)) ? this : of(n1 != null ? n1 : EMPTY,
                                                                       n2 != null ? n2 : EMPTY);
    }

    // Private ===============================================================
    //

    private XQueryTypeSeqNode( XQueryTypeNode n1, XQueryTypeNode n2 )
    {
        m_n1 = n1;
        m_n2 = n2;
        m_hashCode = 0;
    }

    /**
     * Recurses through nested sequence nodes on either side and writes each non-sequence leaf with
     * flags 0.
     */
    private void flattenSeqSchema( SchemaGenerator sg, XQueryTypeNode n ) throws XQRLException {
        if ( n instanceof XQueryTypeSeqNode ) {
            flattenSeqSchema(sg,((XQueryTypeSeqNode)n).m_n1);
            flattenSeqSchema(sg,((XQueryTypeSeqNode)n).m_n2);
        }
        else
            n.toSchema(sg,0);
    }
}
