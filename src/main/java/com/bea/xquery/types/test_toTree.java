/*
 * Tests rebuilding a type expression from an automaton. XQueryType.of with a DFA and false turns
 * the automaton back into a type, and its toString text is compared with the expected text. In
 * that text each atomic type is bracketed and printed as its local name, then @ and the XML Schema
 * namespace. Both tests intersect two DFAs first, so the printed tree reflects the intersected
 * automaton.
 */
package com.bea.xquery.types;

import com.bea.xquery.schema.Constants;
import com.bea.xquery.testharness.HarnessTestCase;

public class test_toTree extends HarnessTestCase
{
    public test_toTree(String name)
    {
        super(name);
    }

    /**
     * Intersecting (integer|string)* with integer* leaves only runs of integers. The rebuilt type
     * must therefore print as one starred integer, with no trace of string.
     */
    public void test1()
    {
        XQueryTypeNode n1 = XQueryTypeStarNode.of(XQueryTypeAltNode.of(XQueryTypeNode.INTEGER, XQueryTypeNode.STRING));
        XQueryTypeNFA nfa1 = n1.toNFA();
        XQueryTypeDFA dfa1 = new XQueryTypeDFA(nfa1);

        XQueryTypeNode m1 = XQueryTypeNode.INTEGER;
        XQueryTypeNode m2 = XQueryTypeStarNode.of(m1);
        XQueryTypeNFA nfa2 = m2.toNFA();
        XQueryTypeDFA dfa2 = new XQueryTypeDFA(nfa2);

        XQueryTypeDFA dfa3 = XQueryTypeDFA.intersect(dfa1, dfa2);
        XQueryType t3 = XQueryType.of(dfa3, false);
        String expected = "[integer@" + Constants.XMLSchemaURI + "]*";
        assertEquals(expected, t3.toString());
    }

    /**
     * clone gives a second DFA for the same sequence, so intersecting the two leaves
     * integer,string unchanged. The rebuilt type prints as a parenthesized sequence with the items
     * separated by a comma.
     */
    public void test2()
    {
        XQueryTypeNode n1 = XQueryTypeSeqNode.of(XQueryTypeNode.INTEGER, XQueryTypeNode.STRING);
        XQueryTypeNFA nfa = n1.toNFA();
        XQueryTypeDFA dfa1 = new XQueryTypeDFA(nfa);
        XQueryTypeDFA dfa2 = (XQueryTypeDFA)dfa1.clone();
        XQueryTypeDFA dfa3 = XQueryTypeDFA.intersect(dfa1, dfa2);
        XQueryType t3 = XQueryType.of(dfa3, false);
        String expected = "([integer@" + Constants.XMLSchemaURI + "],[string@" + Constants.XMLSchemaURI + "])";
        assertEquals(expected, t3.toString());
    }
}
