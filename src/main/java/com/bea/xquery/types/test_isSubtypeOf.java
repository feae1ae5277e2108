/*
 * Tests that pin down the subtype relation of the type system, run through HarnessTestCase. Each
 * test builds a few types from built-in constants, from derived named simple types, or from trees
 * of sequence, alternation, star and element nodes. It then calls isSubtypeOf in both directions,
 * so that both the inclusion and its strictness are asserted. No state is shared between methods,
 * so the tests can run in any order. Several tests also use assertSame, which ties them to
 * XQueryType.of handing back one shared instance for equal content.
 */
package com.bea.xquery.types;

import com.bea.xquery.compiler.NameTest;
import com.bea.xquery.exceptions.XQRLException;
import com.bea.xquery.exceptions.XQRLSystemException;
import com.bea.xquery.testharness.HarnessTestCase;
import com.bea.xquery.tokens.StringToken;
import com.bea.xquery.tokens.TokenFactory;
import com.bea.xquery.tokens.URIToken;

public class test_isSubtypeOf extends HarnessTestCase
{
    public test_isSubtypeOf(String name)
    {
        super(name);
    }

    /**
     * Subtyping among built-in simple types is reflexive and follows derivation. Integer is
     * derived from decimal, so integer is under decimal but decimal is not under integer.
     */
    public void test_SimpleType()
    {
        XQuerySimpleType t1 = XQuerySimpleType.DECIMAL;
        XQuerySimpleType t2 = XQuerySimpleType.INTEGER;
        assertTrue(t1.isSubtypeOf(t1));
        assertTrue(t2.isSubtypeOf(t1));
        assertTrue(!t1.isSubtypeOf(t2));
    }

    /**
     * XQuerySimpleNamedType.of derives a named type from a base, giving the chain integer, then
     * pageCount, then smallPageCount. Subtyping must be transitive along this chain, so
     * smallPageCount is under integer with no direct link. primitiveType must also walk every step
     * back to decimal, the primitive that integer itself comes from.
     */
    public void test_DerivedType() throws XQRLSystemException
    {
        XQuerySimpleType t1 = XQuerySimpleType.INTEGER;
        XQuerySimpleNamedType t2 = XQuerySimpleNamedType.of(t1, TokenFactory.createQName("pageCount"));
        XQuerySimpleNamedType t3 = XQuerySimpleNamedType.of(t2, TokenFactory.createQName("smallPageCount"));
        assertTrue(t2.isSubtypeOf(t1));
        assertTrue(!t1.isSubtypeOf(t2));
        assertTrue(t3.isSubtypeOf(t2));
        assertTrue(!t2.isSubtypeOf(t3));
        assertTrue(t3.isSubtypeOf(t1));
        assertTrue(!t1.isSubtypeOf(t3));
        assertSame(XQuerySimpleType.DECIMAL, t2.primitiveType());
        assertSame(XQuerySimpleType.DECIMAL, t3.primitiveType());
    }

    /**
     * Wrapping the DECIMAL type node with XQueryType.of must return the very object held in
     * XQueryType.DECIMAL. This lets equal types be compared by reference, and the two mutual
     * subtype checks here then agree.
     */
    public void test_simple_XQueryType()
    {
        XQueryType t1 = XQueryType.DECIMAL;
        XQueryType t2 = XQueryType.INTEGER;
        XQueryType t3 = XQueryType.of(XQueryTypeNode.DECIMAL);
        assertTrue(t1.isSubtypeOf(t1));
        assertTrue(t2.isSubtypeOf(t1));
        assertTrue(!t1.isSubtypeOf(t2));
        assertTrue(t1.isSubtypeOf(t3));
        assertTrue(t3.isSubtypeOf(t1));
        assertSame(t1, t3);
    }

    /**
     * primitiveType climbs the whole derivation chain. Both positiveInteger, which is two steps
     * below decimal, and integer map to the decimal constant, while decimal maps to itself.
     */
    public void test_primitiveType()
    {
        XQueryType t1 = XQueryType.DECIMAL.primitiveType();
        XQueryType t2 = XQueryType.INTEGER.primitiveType();
        XQueryType t3 = XQueryType.POSITIVEINTEGER.primitiveType();

        assertSame(XQueryType.DECIMAL, t1);
        assertSame(XQueryType.DECIMAL, t2);
        assertSame(XQueryType.DECIMAL, t3);
    }

    /**
     * anyAtomicType is strictly wider than integer: every integer is atomic, but not every atomic
     * value is an integer.
     */
    public void test_anyAtomicType()
    {
        XQueryType t1 = XQueryType.ANYATOMICTYPE;
        XQueryType t2 = XQueryType.INTEGER;
        assertTrue(t2.isSubtypeOf(t1));
        assertTrue(!t1.isSubtypeOf(t2));
    }

    /**
     * anySimpleType plays the same role as anyAtomicType in the previous test, strictly above
     * integer.
     */
    public void test_anySimpleType()
    {
        XQueryType t1 = XQueryType.ANYSIMPLETYPE;
        XQueryType t2 = XQueryType.INTEGER;
        assertTrue(t2.isSubtypeOf(t1));
        assertTrue(!t1.isSubtypeOf(t2));
    }

    /**
     * Checks the top of the hierarchy. element() is strictly under node(), node() is strictly
     * under item(), and integer, node() and element() all sit strictly below both item() and
     * anyType. t6 is one named element whose content is anyType, so it must be strictly below the
     * generic element type and every type above it.
     */
    public void test_anyType() throws XQRLSystemException
    {
        URIToken uri1 = TokenFactory.createURI("http://www.foo.com/ns1");
        StringToken st1 = TokenFactory.createString("ns:foo");
        XQueryType t1 = XQueryType.ANYELEMENT;
        XQueryType t2 = XQueryType.NODE;
        XQueryType t3 = XQueryType.ITEM;
        XQueryType t4 = XQueryType.ANYTYPE;
        XQueryType t5 = XQueryType.INTEGER;
        XQueryType t6 = XQueryType.of(
            XQueryTypeElementNode.of(new NameTest(NameTest.NAME, uri1, st1), true, false, XQueryTypeReference.of(XQueryType.ANYTYPE), null));
        assertTrue(t1.isSubtypeOf(t2));
        assertTrue(!t2.isSubtypeOf(t1));
        assertTrue(t1.isSubtypeOf(t3));
        assertTrue(!t3.isSubtypeOf(t1));
        assertTrue(t1.isSubtypeOf(t4));
        assertTrue(!t4.isSubtypeOf(t1));
        assertTrue(t2.isSubtypeOf(t3));
        assertTrue(!t3.isSubtypeOf(t2));
        assertTrue(t2.isSubtypeOf(t4));
        assertTrue(!t4.isSubtypeOf(t2));
        assertTrue(t5.isSubtypeOf(t3));
        assertTrue(!t3.isSubtypeOf(t5));
        assertTrue(t5.isSubtypeOf(t4));
        assertTrue(!t4.isSubtypeOf(t5));

        assertTrue(t6.isSubtypeOf(t1));
        assertTrue(!t1.isSubtypeOf(t6));
        assertTrue(t6.isSubtypeOf(t2));
        assertTrue(!t2.isSubtypeOf(t6));
        assertTrue(t6.isSubtypeOf(t3));
        assertTrue(!t3.isSubtypeOf(t6));
        assertTrue(t6.isSubtypeOf(t4));
        assertTrue(!t4.isSubtypeOf(t6));
    }

    /**
     * t2, integer*, is contained in (integer|string)*, because any run of integers is also a mixed
     * run. t3, decimal* followed by one integer, needs at least one item and accepts several. So
     * t3 and a single string accept disjoint sequences, and neither is under the other.
     */
    public void test_starOfAlt()
    {
        XQueryType t1 = XQueryType.of(XQueryTypeStarNode.of(XQueryTypeAltNode.of(XQueryTypeNode.INTEGER, XQueryTypeNode.STRING)));
        XQueryType t2 = XQueryType.of(XQueryTypeStarNode.of(XQueryTypeNode.INTEGER));
        XQueryType t3 = XQueryType.of(XQueryTypeSeqNode.of(XQueryTypeStarNode.of(XQueryTypeNode.DECIMAL), XQueryTypeNode.INTEGER));
        XQueryType t4 = XQueryType.STRING;

        assertTrue(t2.isSubtypeOf(t1));
        assertTrue(!t1.isSubtypeOf(t2));
        assertTrue(!t3.isSubtypeOf(t4));
        assertTrue(!t4.isSubtypeOf(t3));
    }

    /**
     * Nesting of sequences does not matter to subtyping. ((integer,string),float) and
     * (integer,(string,float)) accept the same three items in the same order, so each is a subtype
     * of the other.
     */
    public void test_sequence()
    {
        XQueryType t1 = XQueryType.of(XQueryTypeSeqNode.of(XQueryTypeSeqNode.of(XQueryTypeNode.INTEGER, XQueryTypeNode.STRING), XQueryTypeNode.FLOAT));
        XQueryType t2 = XQueryType.of(XQueryTypeSeqNode.of(XQueryTypeNode.INTEGER, XQueryTypeSeqNode.of(XQueryTypeNode.STRING, XQueryTypeNode.FLOAT)));

        assertTrue(t1.isSubtypeOf(t2));
        assertTrue(t2.isSubtypeOf(t1));
    }

    /**
     * Element content takes part in subtyping. The two elements share one name and differ only in
     * content, so the element with integer* content is strictly under the one with
     * (integer|string)* content, just as in test_starOfAlt.
     */
    public void test_elements() throws XQRLSystemException
    {
        URIToken uri1 = TokenFactory.createURI("http://www.foo.com/ns1");
        StringToken st1 = TokenFactory.createString("ns:foo");
        XQueryType t1 = XQueryType.of(
            XQueryTypeElementNode.of(
                new NameTest(NameTest.NAME, uri1, st1), true, false, 
                XQueryTypeReference.of(
                    XQueryType.of(XQueryTypeStarNode.of(XQueryTypeAltNode.of(
                        XQueryTypeNode.INTEGER,
                        XQueryTypeNode.STRING)))),
                null));
        XQueryType t2 = XQueryType.of(
            XQueryTypeElementNode.of(
                new NameTest(NameTest.NAME, uri1, st1), true, false, 
                XQueryTypeReference.of(
                    XQueryType.of(XQueryTypeStarNode.of(XQueryTypeNode.INTEGER))),
                null));
        
        assertTrue(t2.isSubtypeOf(t1));
        assertTrue(!t1.isSubtypeOf(t2));
    }
    
    /**
     * Two element nodes built separately from equal arguments must give equal types. Once wrapped
     * by XQueryType.of they must also be the same instance, so equal types built twice end up
     * shared.
     */
    public void test_elements2() throws XQRLException
    {
        final XQueryTypeNode n1 = XQueryTypeElementNode.of
        (
            new NameTest(TokenFactory.createQName("bar")),
            false,
            false,
            XQueryTypeReference.of(XQueryType.DECIMAL),
            null
        );

        final XQueryTypeNode n2 = XQueryTypeElementNode.of
        (
            new NameTest(TokenFactory.createQName("bar")),
            false,
            false,
            XQueryTypeReference.of(XQueryType.DECIMAL),
            null
        );
        
        final XQueryType t1 = XQueryType.of(n1);
        final XQueryType t2 = XQueryType.of(n2);
        
        assertTrue(t1.isSubtypeOf(t2));
        assertTrue(t2.isSubtypeOf(t1));
        assertEquals(t1, t2);
        assertSame(t1, t2);
    }
    
    /**
     * Subtyping recurses through nested element content. foo holding bar of integer is strictly
     * under foo holding bar of decimal, because at the innermost level integer is strictly under
     * decimal.
     */
    public void test_nested_elements() throws XQRLSystemException
    {
        URIToken uri1 = TokenFactory.createURI("http://www.foo.com/ns");
        StringToken ns_foo = TokenFactory.createString("ns:foo");
        StringToken ns_bar = TokenFactory.createString("ns:bar");
        XQueryType t1 = XQueryType.of(
            XQueryTypeElementNode.of(
                new NameTest(NameTest.NAME, uri1, ns_foo), true, false, 
                XQueryTypeReference.of(
                    XQueryType.of(
                        XQueryTypeElementNode.of(
                            new NameTest(NameTest.NAME, uri1, ns_bar), true, false, 
                            XQueryTypeReference.of(XQueryType.DECIMAL),
                            null))),
                null));
        XQueryType t2 = XQueryType.of(
            XQueryTypeElementNode.of(
                new NameTest(NameTest.NAME, uri1, ns_foo), true, false, 
                XQueryTypeReference.of(
                    XQueryType.of(
                        XQueryTypeElementNode.of(
                            new NameTest(NameTest.NAME, uri1, ns_bar), true, false, 
                            XQueryTypeReference.of(XQueryType.INTEGER),
                            null))),
                null));
        
        assertTrue(t2.isSubtypeOf(t1));
        assertTrue(!t1.isSubtypeOf(t2));
    }

    /**
     * XQueryTypeDerivation.of takes two type and flag pairs. t1 names integer in both pairs, while
     * t2 names t1 in both, with the first flag set. The assertions require that this makes t2 a
     * strict subtype of t1 and not the reverse.
     */
    public void test_named() throws XQRLSystemException
    {
        XQueryType t1 = XQueryType.of(
            XQueryTypeComplexNamedNode.of(
            TokenFactory.createQName("name1", "http://www.foo.com"),
            XQueryTypeDerivation.of(
                XQueryType.INTEGER, false, 
                XQueryType.INTEGER, false
            )));
        XQueryType t2 = XQueryType.of(
            XQueryTypeComplexNamedNode.of(
            TokenFactory.createQName("name2", "http://www.foo.com"),
            XQueryTypeDerivation.of(
                t1, true,
                t1, false
            )));
        assertTrue(t2.isSubtypeOf(t1));
        assertTrue(!t1.isSubtypeOf(t2));
    }

    /**
     * The empty sequence is under a type exactly when that type can match zero items, as with a
     * star, an alternative with (), a sequence of two stars, or an alternative containing a star.
     * It fails against integer and against integer,float*, which both need at least one integer.
     * Conversely, none of the non-empty types here is under empty.
     */
    public void test_empty()
    {
        XQueryType t1 = XQueryType.EMPTY;
        XQueryType t2 = XQueryType.INTEGER;
        XQueryType t3 = XQueryType.of( XQueryTypeStarNode.of(XQueryTypeNode.INTEGER) );
        XQueryType t4 = XQueryType.of( XQueryTypeAltNode.of(
            XQueryTypeNode.INTEGER, XQueryTypeNode.EMPTY));
        XQueryType t5 = XQueryType.of(XQueryTypeSeqNode.of(
            XQueryTypeNode.INTEGER, XQueryTypeStarNode.of(XQueryTypeNode.FLOAT)));
        XQueryType t6 = XQueryType.of( XQueryTypeSeqNode.of(
            XQueryTypeStarNode.of(XQueryTypeNode.INTEGER), XQueryTypeStarNode.of(XQueryTypeNode.FLOAT)));
        XQueryType t7 = XQueryType.of( XQueryTypeAltNode.of(
            XQueryTypeNode.INTEGER, XQueryTypeStarNode.of(XQueryTypeNode.FLOAT)));

        // t1: empty
        // t2: xsd:integer
        // t3: xsd:integer*
        // t4: xsd:integer | ()
        // t5: xsd:integer, xsd:float*
        // t6: xsd:integer*, xsd:float*
        // t7: xsd:integer | xsd:float*
        assertTrue(!t1.isSubtypeOf(t2));
        assertTrue(!t2.isSubtypeOf(t1));
        assertTrue(t1.isSubtypeOf(t3));
        assertTrue(!t3.isSubtypeOf(t1));
        assertTrue(t1.isSubtypeOf(t4));
        assertTrue(!t4.isSubtypeOf(t1));
        assertTrue(!t1.isSubtypeOf(t5));
        assertTrue(!t5.isSubtypeOf(t1));
        assertTrue(t1.isSubtypeOf(t6));
        assertTrue(!t6.isSubtypeOf(t1));
        assertTrue(t1.isSubtypeOf(t7));
        assertTrue(!t7.isSubtypeOf(t1));
    }
}
