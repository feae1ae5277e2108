package com.bea.xquery.types;

import com.bea.xquery.exceptions.XQRLException;
import com.bea.xquery.schema.Constants;
import com.bea.xquery.xdbc.Context;

import java.util.Iterator;
import java.util.Set;

/**
    XQuery type representing the interleavings of 2 types: the items of
    both, each type's items in their order.
  */
public final class XQueryTypeShuffleNode extends XQueryTypeNode
{
    private int    m_hashCode;
    private final XQueryTypeNode m_n1, m_n2;

    @Override
    public boolean equals( Object o )
    {
        if ( o == this )
            return true;
        if ( o == null || o.getClass() != getClass() )
            return false;
        XQueryTypeShuffleNode t = (XQueryTypeShuffleNode)o;
        return m_n1.equals(t.m_n1) && m_n2.equals(t.m_n2);
    }

    @Override
    public int hashCode() {
        if ( m_hashCode == 0 )
            m_hashCode = m_n1.hashCode() + m_n2.hashCode() + 3;
        return m_hashCode;
    }

    /**
        Creates a type node representing the interleavings of the given
        types; null and EMPTY operands give the other one.
      */
    public static XQueryTypeNode of( XQueryTypeNode n1, XQueryTypeNode n2 )
    {
        if ( n1 == null || n1 == EMPTY )
            return n2;
        if ( n2 == null || n2 == EMPTY )
            return n1;
        if ( n1 == ERROR || n2 == ERROR )
            return ERROR;
        return new XQueryTypeShuffleNode(n1, n2);
    }

    @Override
    XQueryTypeNode attributes( Set seen, boolean internal ) {
        return of(m_n1.attributes(seen,internal), m_n2.attributes(seen,internal), m_n1, m_n2);
    }

    @Override
    XQueryTypeNode children( Set seen, int depth ) {
        return of(m_n1.children(seen,depth), m_n2.children(seen,depth), m_n1, m_n2);
    }

    @Override
    boolean clearToString()
    {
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
        return of(m_n1.data(), m_n2.data(), m_n1, m_n2);
    }

    @Override
    XQueryTypeNode descendants( Set seen, boolean internal ) {
        return of(m_n1.descendants(seen,internal), m_n2.descendants(seen,internal), m_n1, m_n2);
    }

    @Override
    XQueryTypeNode primeType() { return XQueryTypeAltNode.of(m_n1.primeType(), m_n2.primeType()); }

    @Override
    int quantifier() { return m_quantSum[ m_n1.quantifier() ][ m_n2.quantifier() ]; }

    /**
     * The shuffle automaton has many accepting states: they are joined in one end state.
     */
    @Override
    XQueryTypeNFA toNFA()
    {
        XQueryTypeNFA nfa = new XQueryTypeNFA(), nfa1 = XQueryTypeNFA.shuffle(m_n1, m_n2);
        new Transition(nfa.startState(), EMPTY, nfa1.startState());
        for ( Iterator i = nfa1.states().iterator(); i.hasNext(); ) {
            State s = (State)i.next();
            if ( s.isAccepting() )
                new Transition(s, EMPTY, nfa.endState());
        }
        nfa.absorbStatesOf(nfa1);
        return nfa;
    }

    @Override
    void toSchema( SchemaGenerator sg, int flags ) throws XQRLException
    {
        sg.putBeginElement(Constants.Schema.ALL, flags);
        m_n1.toSchema(sg, 0);
        m_n2.toSchema(sg, 0);
        sg.putEndElement();
    }

    @Override
    String toString( Set seen ) {
        if ( m_toString != null )
            return m_toString;
        return new StringBuffer().append('(').append(m_n1.toString(seen))
                .append('&').append(m_n2.toString(seen)).append(')').toString();
    }

    @Override
    XQueryTypeNode validate(Context ctx)
        throws XQRLException
    {
        return of(m_n1.validate(ctx), m_n2.validate(ctx), m_n1, m_n2);
    }

    protected XQueryTypeNode visit( Visitor v, int depth )
    {
        final XQueryTypeNode n0 = v.visit(this,depth);
        if ( v.stop() )  return n0;
        XQueryTypeNode n1 = m_n1.visit(v,depth);
        if ( v.stop() )  return n1;
        XQueryTypeNode n2 = m_n2.visit(v,depth);
        if ( v.stop() )  return n2;
        return v.create() ? of(n1, n2, m_n1, m_n2) : this;
    }

    // Private ===============================================================
    //

    private XQueryTypeShuffleNode( XQueryTypeNode n1, XQueryTypeNode n2 )
    {
        m_n1 = n1;
        m_n2 = n2;
    }

    /**
     * The shuffle of the results of the operands o1 and o2, this when they are unchanged; null
     * results drop out.
     */
    private XQueryTypeNode of( XQueryTypeNode n1, XQueryTypeNode n2, XQueryTypeNode o1, XQueryTypeNode o2 )
    {
        return (n1 == o1 && n2 == o2) ? this : of(n1, n2);
    }
}
