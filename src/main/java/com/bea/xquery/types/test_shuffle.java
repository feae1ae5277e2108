/*
 * Tests XQueryTypeShuffleNode, the interleaving of two content types. Items of one operand may be
 * placed anywhere among the items of the other, but each operand keeps its own internal order.
 * Each result is wrapped with XQueryType.of and compared with assertEquals against a hand-built
 * sequence or alternation type.
 */
package com.bea.xquery.types;

import com.bea.xquery.testharness.HarnessTestCase;

public class test_shuffle extends HarnessTestCase
{
    public test_shuffle(String name)
    {
        super(name);
    }

    /**
     * Interleaving one float into integer,string gives exactly three orders: float first, float in
     * the middle, or float last. The expected type writes them as nested two-way alternatives,
     * each built as a right-nested sequence, and the shuffle result must equal that form.
     */
    public void test1()
    {
        final XQueryTypeNode t1 = XQueryTypeNode.INTEGER;
        final XQueryTypeNode t2 = XQueryTypeNode.STRING;
        final XQueryTypeNode t3 = XQueryTypeSeqNode.of(t1, t2);
        final XQueryTypeNode t4 = XQueryTypeNode.FLOAT;
        final XQueryType result = XQueryType.of(XQueryTypeShuffleNode.of(t3, t4));
        final XQueryType expected = XQueryType.of(XQueryTypeAltNode.of(
            // xsd:float, xsd:integer, xsd:string
            XQueryTypeSeqNode.of(
                t4,
                XQueryTypeSeqNode.of(
                    t1,
                    t2)),
            XQueryTypeAltNode.of(
                // xsd:integer, xsd:float, xsd:string
                XQueryTypeSeqNode.of(
                    t1,
                    XQueryTypeSeqNode.of(
                        t4,
                        t2)),
                // xsd:integer, xsd:string, xsd:float
                XQueryTypeSeqNode.of(
                    t1,
                    XQueryTypeSeqNode.of(
                        t2,
                        t4)))));
        assertEquals(expected, result);
    }

    /**
     * Interleaving one integer with string* gives string*, integer, string*. Any number of strings
     * may come before and after the single integer, and the expected type nests the first two
     * parts as an inner sequence.
     */
    public void test2()
    {
        final XQueryTypeNode t1 = XQueryTypeNode.INTEGER;
        final XQueryTypeNode t2 = XQueryTypeNode.STRING;
        final XQueryTypeNode t3 = XQueryTypeStarNode.of(t2);
        final XQueryType result = XQueryType.of(
            XQueryTypeShuffleNode.of(t1, t3));
        final XQueryType expected = XQueryType.of(
            XQueryTypeSeqNode.of(
                XQueryTypeSeqNode.of(
                    t3,
                    t1),
                t3));
        assertEquals(expected, result);
    }

    /**
     * Content made of any element with comments, processing instructions and text on either side
     * must give the same type in two forms. One is written out as star, element, star; the other
     * is the shuffle of the element with the star.
     */
    public void test3()
    {
        final XQueryTypeNode commentPItext = XQueryTypeStarNode.of(
            XQueryTypeAltNode.of(
                XQueryTypeNode.COMMENT,
                XQueryTypeAltNode.of(
                    XQueryTypeNode.PI,
                    XQueryTypeNode.TEXT))); 
        final XQueryType docHack = XQueryType.of(
            XQueryTypeSeqNode.of(
                commentPItext,
                XQueryTypeSeqNode.of(
                    XQueryTypeNode.ANYELEMENT,
                    commentPItext)));
        final XQueryType docShuffle = XQueryType.of(
            XQueryTypeShuffleNode.of(
                XQueryTypeNode.ANYELEMENT,
                commentPItext));
        assertEquals(docHack, docShuffle);
    }
}
