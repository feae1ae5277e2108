/*
 * Tests primeType, which reduces a type to the choice of item types it may contain, dropping order
 * and cardinality. T, T? and T* all give T, and a sequence of integer then string gives
 * integer|string. An alternation is returned as an equal alternation. Both the XQueryType and the
 * XQueryTypeNode forms of primeType are exercised.
 */
package com.bea.xquery.types;

import com.bea.xquery.testharness.HarnessTestCase;

public class test_primeType extends HarnessTestCase
{
    public test_primeType(String name)
    {
        super(name);
    }

    public void test_T()
    {
        XQueryType t1 = XQueryType.INTEGER;
        XQueryType prime = t1.primeType();
        assertEquals(XQueryType.INTEGER, prime);
    }

    public void test_Tques()
    {
        XQueryType t1 = XQueryType.alternateOf(XQueryType.STRING, XQueryType.EMPTY);
        XQueryType prime = t1.primeType();
        assertEquals(XQueryType.STRING, prime);
    }

    public void test_Tstar()
    {
        XQueryType t1 = XQueryType.of(XQueryTypeStarNode.of(XQueryTypeNode.INTEGER));
        XQueryType prime = t1.primeType();
        assertEquals(XQueryType.INTEGER, prime);
    }

    public void test_seq()
    {
        XQueryType t1 = XQueryType.INTEGER;
        XQueryType t2 = XQueryType.STRING;
        XQueryType t3 = XQueryType.sequenceOf(t1, t2);
        XQueryType prime = t3.primeType();
        XQueryType expected = XQueryType.alternateOf(t1, t2);
        assertEquals(expected, prime);
    }

    public void test_alt()
    {
        XQueryTypeNode t1 = XQueryTypeNode.INTEGER;
        XQueryTypeNode t2 = XQueryTypeNode.STRING;
        XQueryTypeNode t3 = XQueryTypeAltNode.of(t1, t2);
        XQueryTypeNode prime = t3.primeType();
        XQueryTypeNode expected = XQueryTypeAltNode.of(t1, t2);
        assertEquals(expected, prime);
    }

    /**
     * (integer|string),(integer|string)* means one or more of either type. Its prime type must
     * equal plain integer|string, with no repeated branches from the starred copy.
     */
    public void test_alt_plus()
    {
        XQueryTypeNode t1 = XQueryTypeNode.INTEGER;
        XQueryTypeNode t2 = XQueryTypeNode.STRING;
        XQueryTypeNode t3 = XQueryTypeAltNode.of(t1, t2);
        XQueryTypeNode t4 = XQueryTypeStarNode.of(t3);
        XQueryTypeNode t5 = XQueryTypeSeqNode.of(t3, t4);
        XQueryTypeNode prime = t5.primeType();
        XQueryTypeNode expected = XQueryTypeAltNode.of(t1, t2);
        assertEquals(expected, prime);
    }
}
