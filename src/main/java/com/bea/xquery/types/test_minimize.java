/*
 * Tests the automaton side of the type system. A type node becomes an NFA through toNFA, and the
 * XQueryTypeDFA constructor turns that NFA into a DFA. The tests then inspect the DFA's states,
 * accepting flags and per-type transition maps, or intersect two DFAs. The exact state counts
 * asserted mean the DFA must come out minimal for these inputs.
 */
package com.bea.xquery.types;

import com.bea.xquery.testharness.HarnessTestCase;

import java.util.Map;

public class test_minimize extends HarnessTestCase
{
    public test_minimize(String name)
    {
        super(name);
    }

    /**
     * Intersecting an automaton with itself must give one equal to the input, with the same hash
     * code. So DFA equality and hashing must agree on the DFA that intersect returns.
     */
    public void test_minimizeEquals()
    {
        XQueryTypeNode n1 = XQueryTypeNode.ANYTYPE;
        XQueryTypeDFA dfa1 = new XQueryTypeDFA(n1.toNFA());

        XQueryTypeDFA dfaInt = XQueryTypeDFA.intersect(dfa1, dfa1);
        assertEquals(dfa1.hashCode(), dfaInt.hashCode());
        assertEquals(dfa1, dfaInt);
    }

    /**
     * (integer|string)* minimizes to a single accepting start state. It has exactly two
     * transitions, and both integer and string loop back to that same state.
     */
    public void test_starOfAlt()
    {
        XQueryTypeNode n1 = XQueryTypeNode.INTEGER;
        XQueryTypeNode n2 = XQueryTypeNode.STRING;
        XQueryTypeNode n3 = XQueryTypeAltNode.of(n1, n2);
        XQueryTypeNode n4 = XQueryTypeStarNode.of(n3);
        XQueryTypeNFA nfa = n4.toNFA();
        XQueryTypeDFA dfa = new XQueryTypeDFA(nfa);
        assertEquals(1, dfa.states().size());
        assertTrue(dfa.startState().isAccepting());
        assertEquals(2, dfa.startState().transitions().size());
        Map ts = dfa.startState().typeStateMap();
        assertEquals(2, ts.size());
        assertSame(dfa.startState(), ts.get(XQueryTypeNode.INTEGER));
        assertSame(dfa.startState(), ts.get(XQueryTypeNode.STRING));
    }

    /**
     * integer,string gives a chain of three states. The start state is non-accepting, the state
     * reached after integer is also non-accepting, and the state reached after string is accepting
     * and has no outgoing transitions.
     */
    public void test_seq()
    {
        XQueryTypeNode n1 = XQueryTypeNode.INTEGER;
        XQueryTypeNode n2 = XQueryTypeNode.STRING;
        XQueryTypeNode n3 = XQueryTypeSeqNode.of(n1, n2);
        XQueryTypeNFA nfa = n3.toNFA();
        XQueryTypeDFA dfa = new XQueryTypeDFA(nfa);
        assertEquals(3, dfa.states().size());
        assertTrue(!dfa.startState().isAccepting());
        Map ts = dfa.startState().typeStateMap();
        assertEquals(1, ts.size());
        State s1 = (State)ts.get(XQueryTypeNode.INTEGER);
        assertNotNull(s1);
        assertTrue(!s1.isAccepting());
        ts = s1.typeStateMap();
        assertEquals(1, ts.size());
        State s2 = (State)ts.get(XQueryTypeNode.STRING);
        assertNotNull(s2);
        assertTrue(s2.isAccepting());
        ts = s2.typeStateMap();
        assertEquals(0, ts.size());
    }
}
