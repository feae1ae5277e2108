/*
 * Checks getPathsTo, which lists the element names leading from inside a type's content to each
 * occurrence of a target element. The tree is a → (b, d); b → (c, e, f); c, e and f → d; d →
 * INTEGER. Each path begins below the outermost element a and stops before the target d, so an
 * occurrence of d directly in a's content gives an empty path. The result is compared through
 * toString, so both the order of the paths and the {uri}prefix:local name format are part of what
 * is checked.
 */
package com.bea.xquery.types;

import com.bea.xquery.compiler.NameTest;
import com.bea.xquery.exceptions.XQRLSystemException;
import com.bea.xquery.testharness.HarnessTestCase;
import com.bea.xquery.tokens.TokenFactory;
import com.bea.xquery.tokens.URIToken;

public class test_getPathsTo extends HarnessTestCase {
    public test_getPathsTo(String name) { super(name); }

    public void test_nested_elements() throws XQRLSystemException
    {
        URIToken uri1 = TokenFactory.createURI("http://www.foo.com/ns");
        
        NameTest nt_a = new NameTest(NameTest.NAME, uri1, TokenFactory.createString("ns:a"));
        NameTest nt_b = new NameTest(NameTest.NAME, uri1, TokenFactory.createString("ns:b"));
        NameTest nt_c = new NameTest(NameTest.NAME, uri1, TokenFactory.createString("ns:c"));
        NameTest nt_d = new NameTest(NameTest.NAME, uri1, TokenFactory.createString("ns:d"));
        NameTest nt_e = new NameTest(NameTest.NAME, uri1, TokenFactory.createString("ns:e"));
        NameTest nt_f = new NameTest(NameTest.NAME, uri1, TokenFactory.createString("ns:f"));
        new NameTest(NameTest.NAME, uri1, TokenFactory.createString("ns:g"));
        
        // d holds INTEGER, and its type t_d is reused as the content of c, e and f, so d occurs
        // three times below b and once directly under a.
        XQueryTypeNode n_d = 
            XQueryTypeElementNode.of(nt_d, true, false,
                                     XQueryTypeReference.of(XQueryType.INTEGER), null); 
        XQueryType t_d = XQueryType.of(n_d);
        
        XQueryTypeNode n_c =
            XQueryTypeElementNode.of(nt_c, true, false,
                                     XQueryTypeReference.of(t_d), null);
        XQueryType.of(n_c);
        
        XQueryTypeNode n_e =
            XQueryTypeElementNode.of(nt_e, true, false,
                                     XQueryTypeReference.of(t_d), null);
        XQueryType.of(n_e);
        
        XQueryTypeNode n_f =
            XQueryTypeElementNode.of(nt_f, true, false,
                                     XQueryTypeReference.of(t_d), null);
        XQueryType.of(n_f);
        
        // b's content is the sequence c, e, f, built from nested two-item sequence nodes.
        XQueryTypeNode n_b =
            XQueryTypeElementNode.of(nt_b, true, false,
                                     XQueryTypeReference.of(
                                         XQueryType.of(
                                             XQueryTypeSeqNode.of(
                                                 n_c,
                                                 XQueryTypeSeqNode.of(n_e, n_f)))),
                                     null);
        XQueryType.of(n_b);
        
        // a's content is b followed by d. This order puts the three paths through b before the
        // empty path.
        XQueryTypeNode n_a =
            XQueryTypeElementNode.of(nt_a, true, false,
                                     XQueryTypeReference.of(
                                         XQueryType.of(
                                             XQueryTypeSeqNode.of(
                                                 n_b,
                                                 n_d))),
                                     null);
        XQueryType t_a = XQueryType.of(n_a);
        
        String result = t_a.getPathsTo(nt_d).toString();
        
        // This traces depth-first in sequence order: b→c→d, b→e→d, b→f→d, then d directly in a,
        // which gives [].
        String expected =
            "[[{http://www.foo.com/ns}ns:b, {http://www.foo.com/ns}ns:c], " +
            "[{http://www.foo.com/ns}ns:b, {http://www.foo.com/ns}ns:e], " +
            "[{http://www.foo.com/ns}ns:b, {http://www.foo.com/ns}ns:f], " +
            "[]]";
    
        assertEquals(expected, result);
    }
}
