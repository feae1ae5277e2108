/*
 * Checks that countName counts the element particles of a given name at the top level of a type's
 * content and does not descend into element content. The type is the sequence foo, decimal, foo,
 * and each foo holds a bar that holds a decimal. The expected counts are 2 for foo and 0 for bar.
 */
package com.bea.xquery.types;

import com.bea.xquery.compiler.NameTest;
import com.bea.xquery.exceptions.XQRLSystemException;
import com.bea.xquery.testharness.HarnessTestCase;
import com.bea.xquery.tokens.TokenFactory;
import com.bea.xquery.tokens.URIToken;

public class test_countName extends HarnessTestCase {
    public test_countName(String name) { super(name); }

    public void test_nested_elements() throws XQRLSystemException
    {
        URIToken uri1 = TokenFactory.createURI("http://www.foo.com/ns");
        
        NameTest nt_foo = new NameTest(NameTest.NAME, uri1, TokenFactory.createString("ns:foo"));
        NameTest nt_bar = new NameTest(NameTest.NAME, uri1, TokenFactory.createString("ns:bar"));
        
        // n1 is element foo whose content is element bar with DECIMAL content.
        XQueryTypeNode n1 =
            XQueryTypeElementNode.of(
                nt_foo, true, false,
                XQueryTypeReference.of(
                    XQueryType.of(
                        XQueryTypeElementNode.of(nt_bar, true, false,
                                                 XQueryTypeReference.of(XQueryType.DECIMAL), null))),
                null);

        // n2 repeats n1's construction as a separate node.
        XQueryTypeNode n2 =
            XQueryTypeElementNode.of(
                nt_foo, true, false,
                XQueryTypeReference.of(
                    XQueryType.of(
                        XQueryTypeElementNode.of(nt_bar, true, false,
                                                 XQueryTypeReference.of(XQueryType.DECIMAL), null))),
                null);
        
        XQueryType t =
            XQueryType.of(
                XQueryTypeSeqNode.of(
                    n1,
                    XQueryTypeSeqNode.of(XQueryTypeNode.DECIMAL, n2)));
        
        // Both foo particles count.
        assertEquals(2, t.countName(nt_foo));
        // bar appears only inside foo's content, so it is not counted.
        assertEquals(0, t.countName(nt_bar));
    }
}
