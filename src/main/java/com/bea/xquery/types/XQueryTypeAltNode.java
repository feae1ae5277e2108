package com.bea.xquery.types;

import com.bea.xquery.exceptions.XQRLException;
import com.bea.xquery.schema.Constants;

import java.util.Set;

/**
    XQuery type representing a choice between 2 types.
  */
public final class XQueryTypeAltNode extends XQueryTypeBinaryNode
{
    /**
        Creates a type node representing the choice of the given types. A
        null or ERROR operand gives the other one, and a choice that is
        already among the other's choices is left out.
      */
    public static XQueryTypeNode of( XQueryTypeNode n1, XQueryTypeNode n2 )
    {
        if ( n1 == null || n1 == ERROR )
            return n2;
        if ( n2 == null || n2 == ERROR || contains(n1, n2) )
            return n1;
        if ( contains(n2, n1) )
            return n2;
        return new XQueryTypeAltNode(n1, n2);
    }

    @Override
    XQueryTypeNode primeType() { return of(m_n1.primeType(), m_n2.primeType()); }

    @Override
    int quantifier() { return m_quantUnion[ m_n1.quantifier() ][ m_n2.quantifier() ]; }

    @Override
    XQueryTypeNFA toNFA()
    {
        XQueryTypeNFA nfa = new XQueryTypeNFA(), nfa1 = m_n1.toNFA(), nfa2 = m_n2.toNFA();
        new Transition(nfa.startState(), EMPTY, nfa1.startState());
        new Transition(nfa.startState(), EMPTY, nfa2.startState());
        new Transition(nfa1.endState(), EMPTY, nfa.endState());
        new Transition(nfa2.endState(), EMPTY, nfa.endState());
        nfa.absorbStatesOf(nfa1);
        nfa.absorbStatesOf(nfa2);
        return nfa;
    }

    /**
     * A choice with the empty sequence is an optional particle.
     */
    @Override
    void toSchema( SchemaGenerator sg, int flags ) throws XQRLException
    {
        if ( m_n1 == EMPTY || m_n2 == EMPTY )
            (m_n1 == EMPTY ? m_n2 : m_n1).toSchema(sg, flags|1);
        else
        {
            sg.putBeginElement(Constants.Schema.CHOICE, flags);
            flattenAltSchema(sg, m_n1);
            flattenAltSchema(sg, m_n2);
            sg.putEndElement();
        }
    }

    /**
     * (x|empty) prints as x?.
     */
    @Override
    String toString( Set seen ) {
        if ( m_toString != null )
            return m_toString;
        if ( m_n1 == EMPTY || m_n2 == EMPTY )
            return new StringBuffer().append((m_n1 == EMPTY ? m_n2 : m_n1).toString(seen)).append('?').toString();
        return new StringBuffer().append('(').append(m_n1.toString(seen))
                .append('|').append(m_n2.toString(seen)).append(')').toString();
    }

    // Private ===============================================================
    //

    private XQueryTypeAltNode( XQueryTypeNode n1, XQueryTypeNode n2 )
    {
        super(n1, n2);
    }

    /**
     * True if m is one of the choices of n.
     */
    private static boolean contains( XQueryTypeNode n, XQueryTypeNode m )
    {
        if ( m instanceof XQueryTypeAltNode )
            return contains(n, ((XQueryTypeAltNode)m).m_n1) && contains(n, ((XQueryTypeAltNode)m).m_n2);
        if ( n instanceof XQueryTypeAltNode )
            return contains(((XQueryTypeAltNode)n).m_n1, m) || contains(((XQueryTypeAltNode)n).m_n2, m);
        return n.equals(m);
    }

    private void flattenAltSchema( SchemaGenerator sg, XQueryTypeNode n ) throws XQRLException {
        if ( n instanceof XQueryTypeAltNode ) {
            flattenAltSchema(sg,((XQueryTypeAltNode)n).m_n1);
            flattenAltSchema(sg,((XQueryTypeAltNode)n).m_n2);
        }
        else
            n.toSchema(sg,0);
    }

    /**
     * The choice of the results of the operands, this when they are unchanged. A
     * choice that gives nothing (null) while the other gives something becomes EMPTY.
     */
    XQueryTypeNode combine( XQueryTypeNode n1, XQueryTypeNode n2 )
    {
        if ( n1 == null && n2 == null )  return null;
        if ( n1 == m_n1 && n2 == m_n2 )  return this;
        return of(n1 != null ? n1 : EMPTY, n2 != null ? n2 : EMPTY);
    }
}
