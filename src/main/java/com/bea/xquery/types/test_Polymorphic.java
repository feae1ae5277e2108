/*
 * Unit tests for how the attribute, child, data and descendant functions in PolymorphicFunctions
 * type-check their argument. Each test puts one argument type in a list, passes it to typeCheck
 * with null as the second argument, and compares the result with a hand-built type by equals. The
 * expected values are built through the same of factories, so their nesting and operand order must
 * match what the factories and the axis methods produce. For example, the generic child type nests
 * its alternatives left to right.
 */
package com.bea.xquery.types;

import com.bea.xquery.compiler.NameTest;
import com.bea.xquery.exceptions.XQRLException;
import com.bea.xquery.testharness.HarnessTestCase;
import com.bea.xquery.tokens.TokenFactory;
import com.bea.xquery.tokens.URIToken;

import java.util.ArrayList;

public class test_Polymorphic extends HarnessTestCase
{
    public test_Polymorphic( String name ) {
        super(name);
    }

    /**
     * One instance of each function object is shared by all the tests, which only call typeCheck
     * on them.
     */
    private static PolymorphicFunctions.Attributes   attributes = new PolymorphicFunctions.Attributes();
    private static PolymorphicFunctions.Children     children =   new PolymorphicFunctions.Children();
    private static PolymorphicFunctions.Data         data =       new PolymorphicFunctions.Data();
    private static PolymorphicFunctions.Descendant   descendant = new PolymorphicFunctions.Descendant();

    public void test_element_attributes() throws XQRLException {
        // An element foo whose content refers to ANYATTRIBUTE, so the attributes function is
        // expected to return exactly that attribute type.
        XQueryType t1 = XQueryType.of(XQueryTypeElementNode.of(new NameTest( TokenFactory.createQName("foo") ), false, false,
                                                              XQueryTypeReference.of(XQueryType.ANYATTRIBUTE), null ));
        ArrayList list = new ArrayList();
        list.add(t1);
        XQueryType result = attributes.typeCheck(list, null);
        assertEquals( XQueryType.ANYATTRIBUTE, result );
    }

    public void test_node_attributes() throws XQRLException {
        ArrayList list = new ArrayList();
        list.add(XQueryType.NODE);
        XQueryType result = attributes.typeCheck(list, null);
        // A general node's attributes are not known, so zero or more of any attribute is expected.
        XQueryType expected = XQueryType.starOf(XQueryType.ANYATTRIBUTE);
        assertEquals( expected, result );
    }

    public void test_document_children() throws XQRLException {
        ArrayList list = new ArrayList();
        list.add(XQueryType.DOCUMENT);
        XQueryType result = children.typeCheck(list, null);
        // The expected value comes from the DOCUMENT tree's own child() result, so the test
        // follows whatever that tree defines as its children.
        XQueryType expected = XQueryType.of(XQueryType.DOCUMENT.asTree().child());
        assertEquals( expected, result );
    }

    public void test_anyElement_children() throws XQRLException {
        ArrayList list = new ArrayList();
        list.add(XQueryType.ANYELEMENT);
        XQueryType result = children.typeCheck(list, null);
        // Children of an arbitrary element are zero or more of element, comment, namespace, PI or
        // text. The alternation is nested left to right in that order because the result is
        // compared by equals.
        XQueryType expected = XQueryType.of(
                                    XQueryTypeStarNode.of(
                                        XQueryTypeAltNode.of(
                                            XQueryTypeAltNode.of(
                                                XQueryTypeAltNode.of(
                                                    XQueryTypeAltNode.of(XQueryTypeNode.ANYELEMENT,
                                                                         XQueryTypeNode.COMMENT
                                                                         ),
                                                    XQueryTypeNode.NAMESPACE
                                                    ),
                                                XQueryTypeNode.PI
                                                ),
                                            XQueryTypeNode.TEXT
                                            )
                                        )
                                    );
        assertEquals( expected, result );
    }

    public void test_element_attribute_children() throws XQRLException {
        URIToken uri1 = TokenFactory.createURI("http://www.foo.com/ns");
        // Both names share one namespace URI, and their qualified strings carry the ns prefix.
        NameTest nt_foo = new NameTest( NameTest.NAME, uri1, TokenFactory.createString("ns:foo"));
        NameTest nt_att = new NameTest( NameTest.NAME, uri1, TokenFactory.createString("ns:att"));
        XQueryTypeNode e = XQueryTypeElementNode.of(nt_foo, true, false,
                                                 XQueryTypeReference.of(XQueryType.DOUBLE), null);
        XQueryTypeNode a = XQueryTypeAttributeNode.of(nt_att, false,
                                                 XQueryTypeReference.of(XQueryType.INTEGER));
        // Neither operand is null, ERROR, EMPTY or TEXT, so XQueryTypeSeqNode.of builds a real
        // sequence node here.
        XQueryType t = XQueryType.of(XQueryTypeSeqNode.of(a, e));
        ArrayList list = new ArrayList();
        list.add(t);
        XQueryType result = children.typeCheck(list, null);
        // The attribute adds nothing to the children, and the element's DOUBLE content is expected
        // to appear as TEXT, so the whole result is TEXT.
        XQueryType expected = XQueryType.TEXT;
        assertEquals( expected, result );
    }

    public void test_node_children() throws XQRLException {
        ArrayList list = new ArrayList();
        list.add(XQueryType.NODE);
        XQueryType result = children.typeCheck(list, null);
        // A general node is expected to have the same child type as an arbitrary element.
        XQueryType expected = XQueryType.of(
                                    XQueryTypeStarNode.of(
                                        XQueryTypeAltNode.of(
                                            XQueryTypeAltNode.of(
                                                XQueryTypeAltNode.of(
                                                    XQueryTypeAltNode.of(XQueryTypeNode.ANYELEMENT,
                                                                         XQueryTypeNode.COMMENT
                                                                         ),
                                                    XQueryTypeNode.NAMESPACE
                                                    ),
                                                XQueryTypeNode.PI
                                                ),
                                            XQueryTypeNode.TEXT
                                            )
                                        )
                                    );
        assertEquals( expected, result );
    }

    public void test_element_children() throws XQRLException {
        // foo's content is ((attribute att, (COMMENT, element bar)), FLOAT).
        XQueryType t0 = XQueryType.of(
                             XQueryTypeSeqNode.of(
                                 XQueryTypeSeqNode.of(
                                     XQueryTypeAttributeNode.of(new NameTest(TokenFactory.createQName("att")), false,
                                                              XQueryTypeReference.of(XQueryType.INTEGER)),
                                     XQueryTypeSeqNode.of(
                                         XQueryTypeNode.COMMENT,
                                         XQueryTypeElementNode.of(new NameTest(TokenFactory.createQName("bar")), false, false,
                                                               XQueryTypeReference.of(XQueryType.DECIMAL), null)
                                         )
                                     ),
                                 XQueryTypeNode.FLOAT
                                 )
                             );
        // foo's content refers to the composite type t0, so the expected children are taken from
        // inside that reference.
        XQueryType t1 = XQueryType.of(XQueryTypeElementNode.of(new NameTest(TokenFactory.createQName("foo")), false, false,
                                                              XQueryTypeReference.of(t0), null ));
        ArrayList list = new ArrayList();
        list.add(t1);
        XQueryType result = children.typeCheck(list, null);
        // Expected children: the attribute is dropped, COMMENT and bar stay as they are, and the
        // FLOAT item appears as TEXT, which gives ((COMMENT, bar), TEXT).
        XQueryType expected = XQueryType.of(
                                  XQueryTypeSeqNode.of(
                                      XQueryTypeSeqNode.of(
                                          XQueryTypeNode.COMMENT,
                                          XQueryTypeElementNode.of(new NameTest(TokenFactory.createQName("bar")), false, false,
                                                                XQueryTypeReference.of(XQueryType.DECIMAL), null)
                                          ),
                                      XQueryTypeNode.TEXT
                                      )
                                  );
        assertEquals( expected, result );
    }

    public void test_alternate_children() throws XQRLException {
        // An alternation of two elements, foo and bar, whose content is ANYTYPE.
        XQueryType t1 = XQueryType.of(
                            XQueryTypeAltNode.of(
                                XQueryTypeElementNode.of(new NameTest(TokenFactory.createQName("foo")), false, false,
                                                      XQueryTypeReference.of(XQueryType.ANYTYPE), null),
                                XQueryTypeElementNode.of(new NameTest(TokenFactory.createQName("bar")), false, false,
                                                      XQueryTypeReference.of(XQueryType.ANYTYPE), null)
                                )
                            );
        ArrayList list = new ArrayList();
        list.add(t1);
        XQueryType result = children.typeCheck(list, null);
        // With ANYTYPE content nothing more specific is known, so either branch gives the generic
        // child type and the result equals that of an arbitrary element.
        XQueryType expected = XQueryType.of(
                                  XQueryTypeStarNode.of(
                                      XQueryTypeAltNode.of(
                                          XQueryTypeAltNode.of(
                                              XQueryTypeAltNode.of(
                                                  XQueryTypeAltNode.of(XQueryTypeNode.ANYELEMENT,
                                                                       XQueryTypeNode.COMMENT
                                                                      ),
                                                  XQueryTypeNode.NAMESPACE
                                                  ),
                                              XQueryTypeNode.PI
                                              ),
                                          XQueryTypeNode.TEXT
                                          )
                                      )
                                  );
        assertEquals( expected, result );
    }

    public void test_element_sequence_children() throws XQRLException {
        XQueryType t0 = XQueryType.of(
                            XQueryTypeElementNode.of(new NameTest(TokenFactory.createQName("avgbid")), false, false,
                                                  XQueryTypeReference.of(XQueryType.ANYTYPE), null)
                            );
        // bar's content is ANYTYPE followed by the element avgbid.
        XQueryType t1 = XQueryType.sequenceOf(XQueryType.ANYTYPE, t0);
        XQueryType t2 = XQueryType.of(
                            XQueryTypeElementNode.of(new NameTest(TokenFactory.createQName("bar")), false, false,
                                                  XQueryTypeReference.of(t1), null)
                            );
        ArrayList list = new ArrayList();
        list.add(t2);
        XQueryType result = children.typeCheck(list, null);
        // The ANYTYPE part becomes the generic child type, while the known avgbid element stays as
        // the second item of the sequence.
        XQueryType expected = XQueryType.sequenceOf(
                                  XQueryType.of(
                                      XQueryTypeStarNode.of(
                                          XQueryTypeAltNode.of(
                                              XQueryTypeAltNode.of(
                                                  XQueryTypeAltNode.of(
                                                      XQueryTypeAltNode.of(XQueryTypeNode.ANYELEMENT,
                                                                           XQueryTypeNode.COMMENT
                                                                           ),
                                                      XQueryTypeNode.NAMESPACE
                                                      ),
                                                  XQueryTypeNode.PI
                                                  ),
                                              XQueryTypeNode.TEXT
                                              )
                                          )
                                      ),
                                  t0
                                  );
        assertEquals( expected, result );
    }

    public void test_text_children() throws XQRLException {
        ArrayList list = new ArrayList();
        list.add(XQueryType.TEXT);
        XQueryType result = children.typeCheck(list, null);
        // Text nodes have no children, so the result is expected to be EMPTY, not null.
        assertEquals( XQueryType.EMPTY, result );
    }

    public void test_anyElement_data() throws XQRLException {
        ArrayList list = new ArrayList();
        list.add(XQueryType.ANYELEMENT);
        XQueryType result = data.typeCheck(list, null);
        // The typed value of an arbitrary element is expected to be ANYSIMPLETYPE.
        assertEquals( XQueryType.ANYSIMPLETYPE, result );
    }

    public void test_descendant() throws XQRLException {
        XQueryTypeNode bazNode = XQueryTypeElementNode.of(new NameTest(TokenFactory.createQName("baz")), false, false,
                                                            XQueryTypeReference.of(XQueryType.DECIMAL), null);
        XQueryType bazType = XQueryType.of(bazNode);
        // bar's content refers to bazType, so baz lies two levels below foo.
        XQueryTypeNode barNode = XQueryTypeElementNode.of(new NameTest(TokenFactory.createQName("bar")), false, false,
                                                         XQueryTypeReference.of(bazType), null);
        XQueryTypeNode att =  XQueryTypeAttributeNode.of(new NameTest(TokenFactory.createQName("att")), false,
                                                       XQueryTypeReference.of(XQueryType.INTEGER));
        // foo's content is (attribute att, (COMMENT, bar)), and bar in turn holds baz with DECIMAL
        // content.
        XQueryType t0 = XQueryType.of(
                            XQueryTypeSeqNode.of(
                                    att,
                                    XQueryTypeSeqNode.of(
                                        XQueryTypeNode.COMMENT,
                                        barNode
                                    )
                                )
                            );
        XQueryType t1 = XQueryType.of(XQueryTypeElementNode.of(new NameTest(TokenFactory.createQName("foo")), false, false,
                                                              XQueryTypeReference.of(t0), null ));
        ArrayList list = new ArrayList();
        list.add(t1);
        XQueryType result = descendant.typeCheck(list, null);
        // Descendants in the expected order: foo's children (COMMENT, bar) without the attribute,
        // then bar's child baz, then TEXT for baz's DECIMAL content, built as (((COMMENT, bar),
        // baz), TEXT).
        XQueryType expected = XQueryType.of(
                                XQueryTypeSeqNode.of(
                                    XQueryTypeSeqNode.of(
                                        XQueryTypeSeqNode.of(
                                                XQueryTypeNode.COMMENT,
                                                barNode
                                            ),
                                        bazNode
                                        ),
                                    XQueryTypeNode.TEXT
                                    )
                                );
        assertEquals( expected, result );
    }
}
