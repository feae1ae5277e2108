/*
 * Checks type intersection in two ways. The first builds DFAs from type nodes' NFAs, intersects
 * them with XQueryTypeDFA.intersect, and turns the result back into a type with XQueryType.of. The
 * second calls XQueryType.intersect directly. Every case expects INTEGER and compares with
 * assertEquals, so an equal type is enough.
 */
package com.bea.xquery.types;

import com.bea.xquery.testharness.HarnessTestCase;

public class test_intersect extends HarnessTestCase {
    public test_intersect(String name) { super(name); }

    public void test1()
    {
        // The integer|string alternation intersected with INTEGER keeps only the integer branch.
        XQueryTypeNode n1 = XQueryTypeAltNode.of(XQueryTypeNode.INTEGER, XQueryTypeNode.STRING);
        XQueryTypeDFA dfa1 = new XQueryTypeDFA(n1.toNFA());
        
        XQueryTypeNode n2 = XQueryTypeNode.INTEGER;
        XQueryTypeDFA dfa2 = new XQueryTypeDFA(n2.toNFA());
        
        XQueryTypeDFA dfa3 = XQueryTypeDFA.intersect(dfa1, dfa2);
        XQueryType t3 = XQueryType.of(dfa3, false);
        
        assertEquals(XQueryType.INTEGER, t3);
    }
    
    public void test2()
    {
        // DECIMAL intersected with its subtype INTEGER narrows to INTEGER.
        XQueryTypeNode n1 = XQueryTypeNode.DECIMAL;
        XQueryTypeDFA dfa1 = new XQueryTypeDFA(n1.toNFA());
        
        XQueryTypeNode n2 = XQueryTypeNode.INTEGER;
        XQueryTypeDFA dfa2 = new XQueryTypeDFA(n2.toNFA());
        
        XQueryTypeDFA dfa3 = XQueryTypeDFA.intersect(dfa1, dfa2);
        XQueryType t3 = XQueryType.of(dfa3, false);
        
        assertEquals(XQueryType.INTEGER, t3);
    }
    
    public void test3()
    {
        // (decimal|string) intersected with INTEGER: the string branch drops out and the decimal
        // branch narrows to INTEGER.
        XQueryType t1 =
            XQueryType.of(
                XQueryTypeAltNode.of(XQueryTypeNode.DECIMAL, XQueryTypeNode.STRING));
        XQueryType t2 = XQueryType.INTEGER;
        
        XQueryType t3 = t1.intersect(t2);
        
        assertEquals(XQueryType.INTEGER, t3);
    }
}
