package com.bea.xquery.types;

import com.bea.xquery.exceptions.XQRLException;
import com.bea.xquery.schema.Constants;

import java.util.Iterator;
import java.util.Set;

/**
    XQuery type representing the interleavings of 2 types: the items of
    both, each type's items in their order.
  */
public final class XQueryTypeShuffleNode extends XQueryTypeBinaryNode
{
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

    // Private ===============================================================
    //

    private XQueryTypeShuffleNode( XQueryTypeNode n1, XQueryTypeNode n2 )
    {
        super(n1, n2);
    }

    /**
     * The shuffle of the results of the operands, this when they are unchanged; null
     * results drop out.
     */
    XQueryTypeNode combine( XQueryTypeNode n1, XQueryTypeNode n2 )
    {
        return (n1 == m_n1 && n2 == m_n2) ? this : of(n1, n2);
    }
}
