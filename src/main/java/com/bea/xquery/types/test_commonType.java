/*
 * Pins down three static type-combining operations: the common supertype, the common arithmetic
 * type and the comparison type. Each test takes a few built-in types and checks the result with
 * assertSame, so the operations must return the shared type constants and not equal copies. A null
 * result means the pair has no common arithmetic or comparison type.
 */
package com.bea.xquery.types;

import com.bea.xquery.exceptions.XQRLSystemException;
import com.bea.xquery.testharness.HarnessTestCase;
import com.bea.xquery.tokens.TokenFactory;

public class test_commonType extends HarnessTestCase {
    public test_commonType(String name) { super(name);}

    public void test_commonSuper_simple()
    {
        XQueryType t1 = XQueryType.DECIMAL;
        XQueryType t2 = XQueryType.POSITIVEINTEGER;
        XQueryType t3 = XQueryType.NEGATIVEINTEGER;

        // When one type derives from the other, the result is the wider one.
        assertSame(XQueryType.DECIMAL,
                   XQueryType.commonSuperTypeOf(t1, t2));

        // Two sibling subtypes meet at their nearest shared ancestor, INTEGER, and not at DECIMAL.
        assertSame(XQueryType.INTEGER,
                   XQueryType.commonSuperTypeOf(t2, t3));
    }
    
    public void test_commonSuper_derived() throws XQRLSystemException
    {
        XQuerySimpleType t1 = XQuerySimpleType.INTEGER;
        // This builds two levels of named derivation: pageCount from INTEGER, then smallPageCount
        // from pageCount.
        XQuerySimpleType t2 =
            XQuerySimpleNamedType.of(t1, TokenFactory.createQName("pageCount"));
        XQuerySimpleType t3 =
            XQuerySimpleNamedType.of(t2, TokenFactory.createQName("smallPageCount"));

        assertSame(XQuerySimpleType.INTEGER,   
                   XQuerySimpleType.commonSuperTypeOf(t1, t2));
        // The walk up from smallPageCount passes both named levels and ends on the built-in
        // INTEGER constant.
        assertSame(XQuerySimpleType.INTEGER,   
                   XQuerySimpleType.commonSuperTypeOf(t1, t3));
    }

    public void test_commonMath_simple()
    {
        XQueryType t1 = XQueryType.DECIMAL;
        XQueryType t2 = XQueryType.POSITIVEINTEGER;
        XQueryType t3 = XQueryType.NEGATIVEINTEGER;
        XQueryType t4 = XQueryType.FLOAT;
        XQueryType t5 = XQueryType.STRING;
        XQueryType t6 = XQueryType.ANYSIMPLETYPE;

        assertSame(XQueryType.DECIMAL, XQueryType.commonMathTypeOf(t1, t2));
        assertSame(XQueryType.INTEGER, XQueryType.commonMathTypeOf(t2, t3));
        // Mixing DECIMAL with FLOAT gives FLOAT.
        assertSame(XQueryType.FLOAT,   XQueryType.commonMathTypeOf(t1, t4));
        // STRING is not numeric, so there is no arithmetic type.
        assertNull(XQueryType.commonMathTypeOf(t1, t5));
        // An ANYSIMPLETYPE operand promotes the arithmetic to DOUBLE.
        assertSame(XQueryType.DOUBLE,  XQueryType.commonMathTypeOf(t1, t6));
    }

    public void test_comparisonType_simple()
    {
        XQueryType t1 = XQueryType.ANYSIMPLETYPE;
        XQueryType t2 = XQueryType.INTEGER;
        XQueryType t3 = XQueryType.POSITIVEINTEGER;
        XQueryType t4 = XQueryType.TOKEN;
        XQueryType t5 = XQueryType.STRING;
        XQueryType t6 = XQueryType.BOOLEAN;

        // ANYSIMPLETYPE compares as DOUBLE against a number, as STRING against itself, and adopts
        // TOKEN against TOKEN.
        assertSame(XQueryType.DOUBLE, XQueryType.comparisonTypeOf(t1, t2));
        assertSame(XQueryType.STRING, XQueryType.comparisonTypeOf(t1, t1));
        assertSame(XQueryType.INTEGER, XQueryType.comparisonTypeOf(t2, t3));
        assertSame(XQueryType.TOKEN, XQueryType.comparisonTypeOf(t1, t4));
        assertSame(XQueryType.STRING, XQueryType.comparisonTypeOf(t5, t5));
        assertSame(XQueryType.STRING, XQueryType.comparisonTypeOf(t4, t5));
        // INTEGER and BOOLEAN have no comparison type.
        assertNull(XQueryType.comparisonTypeOf(t2, t6));
    }
}
