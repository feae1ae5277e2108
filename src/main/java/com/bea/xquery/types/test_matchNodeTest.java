/*
 * Tests matchNodeTest, which filters a content type by a node test while keeping order. From the
 * nested sequence ((comment, text), comment), a comment test keeps both comments and drops the
 * text item. The result must equal a freshly built flat two-item sequence, even though the input
 * had one sequence nested inside another.
 */
package com.bea.xquery.types;

import com.bea.xquery.compiler.NodeTest;
import com.bea.xquery.compiler.NodeTypeTest;
import com.bea.xquery.exceptions.XQRLSystemException;
import com.bea.xquery.testharness.HarnessTestCase;

public class test_matchNodeTest extends HarnessTestCase
{
    public test_matchNodeTest(String name)
    {
        super(name);
    }

    public void test_sequence() throws XQRLSystemException
    {
        XQueryType t = XQueryType.of(
            XQueryTypeSeqNode.of(    
                XQueryTypeSeqNode.of(
                    XQueryTypeNode.COMMENT,
                    XQueryTypeNode.TEXT),
                XQueryTypeNode.COMMENT)
            );
        NodeTest nt = new NodeTest(NodeTypeTest.COMMENT_TEST, null);
        XQueryType result = t.matchNodeTest(nt);
        XQueryType expected = XQueryType.of(
            XQueryTypeSeqNode.of(    
                XQueryTypeNode.COMMENT,
                XQueryTypeNode.COMMENT)
                );
        assertEquals(expected, result);
    }
}
