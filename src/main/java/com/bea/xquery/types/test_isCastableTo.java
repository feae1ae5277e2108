/*
 * Pins down pairs of types that isCastableTo accepts, both on XQuerySimpleType and on XQueryType.
 * Every assertion is assertTrue, so these tests cover only accepted casts and never a rejected
 * one. Since STRING is accepted as castable to DECIMAL, DATE and the other types even though not
 * every string parses as them, the check judges types and not particular values.
 */
package com.bea.xquery.types;

import com.bea.xquery.testharness.HarnessTestCase;

public class test_isCastableTo extends HarnessTestCase {
    public test_isCastableTo(String name) { super(name); }

    public void test_SimpleType()
    {
        XQuerySimpleType t1 = XQuerySimpleType.DECIMAL;
        XQuerySimpleType t2 = XQuerySimpleType.INTEGER;
        XQuerySimpleType t3 = XQuerySimpleType.STRING;

        // A type is castable to itself.
        assertTrue(t1.isCastableTo(t1));

        // Casts are accepted both up the derivation (INTEGER to DECIMAL) and across families (to
        // and from STRING).
        assertTrue(t2.isCastableTo(t1));
        assertTrue(t1.isCastableTo(t3));
        assertTrue(t2.isCastableTo(t3));
        assertTrue(t3.isCastableTo(t1));
    }

    public void test_from_anySimpleType()
    {
        XQueryType t0 = XQueryType.ANYSIMPLETYPE;

        // ANYSIMPLETYPE is accepted as the source for numeric and string targets.
        assertTrue(t0.isCastableTo(XQueryType.DECIMAL));
        assertTrue(t0.isCastableTo(XQueryType.INTEGER));
        assertTrue(t0.isCastableTo(XQueryType.STRING));
    }
	
    public void test_decimal_integer()
    {
	XQueryType t0 = XQueryType.DECIMAL;
	XQueryType t1 = XQueryType.INTEGER;
	
        assertTrue(t0.isCastableTo(t0));
        // Narrowing from DECIMAL to INTEGER is accepted as well as widening.
        assertTrue(t0.isCastableTo(t1));
        assertTrue(t1.isCastableTo(t0));
    }

    public void test_from_boolean()
    {
        XQueryType t0 = XQueryType.BOOLEAN;

        assertTrue(t0.isCastableTo(XQueryType.STRING));
        // BOOLEAN is castable to each numeric type and to STRING.
        assertTrue(t0.isCastableTo(XQueryType.FLOAT));
        assertTrue(t0.isCastableTo(XQueryType.DOUBLE));
        assertTrue(t0.isCastableTo(XQueryType.DECIMAL));
    }

    public void test_from_date()
    {
        XQueryType t0 = XQueryType.DATE;

        assertTrue(t0.isCastableTo(XQueryType.STRING));
        // DATE is castable to DATETIME and to each partial Gregorian type checked here.
        assertTrue(t0.isCastableTo(XQueryType.DATETIME));
        assertTrue(t0.isCastableTo(XQueryType.GDAY));
        assertTrue(t0.isCastableTo(XQueryType.GMONTH));
        assertTrue(t0.isCastableTo(XQueryType.GMONTHDAY));
        assertTrue(t0.isCastableTo(XQueryType.GYEARMONTH));
    }

    public void test_from_string()
    {
        XQueryType t0 = XQueryType.STRING;

        // STRING is castable to each of the listed target types.
        assertTrue(t0.isCastableTo(XQueryType.ANYURI));
        assertTrue(t0.isCastableTo(XQueryType.BOOLEAN));
        assertTrue(t0.isCastableTo(XQueryType.DATE));
        assertTrue(t0.isCastableTo(XQueryType.DATETIME));
        assertTrue(t0.isCastableTo(XQueryType.DECIMAL));
        assertTrue(t0.isCastableTo(XQueryType.DURATION));
        assertTrue(t0.isCastableTo(XQueryType.GDAY));
        assertTrue(t0.isCastableTo(XQueryType.GMONTH));
        assertTrue(t0.isCastableTo(XQueryType.GMONTHDAY));
        assertTrue(t0.isCastableTo(XQueryType.GYEAR));
        assertTrue(t0.isCastableTo(XQueryType.GYEARMONTH));
        assertTrue(t0.isCastableTo(XQueryType.INTEGER));
        assertTrue(t0.isCastableTo(XQueryType.TIME));
    }

    public void test_to_string()
    {
	XQueryType t0 = XQueryType.DECIMAL;
	XQueryType t1 = XQueryType.INTEGER;
	XQueryType t2 = XQueryType.STRING;
	
	// Both numeric types here are castable to STRING.
	assertTrue(t0.isCastableTo(t2));
	assertTrue(t1.isCastableTo(t2));
    }
}
