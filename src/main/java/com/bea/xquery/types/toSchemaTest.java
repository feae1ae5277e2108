/*
 * Builds five XQueryType values by hand and prints the XML Schema that toSchema() produces for
 * each, so the output can be checked by eye on the console. main runs test1 through test5 in
 * order. Each test builds one type and passes it to printSchema, which wraps the returned token
 * buffer in a stream, opens an iterator over it and serializes the tokens to standard output.
 */
package com.bea.xquery.types;

import com.bea.xquery.compiler.NameTest;
import com.bea.xquery.iterators.MaterializedTokenStream;
import com.bea.xquery.runtime.util.TokenBuffer;
import com.bea.xquery.tokens.StringToken;
import com.bea.xquery.tokens.TokenFactory;
import com.bea.xquery.tokens.URIToken;
import com.bea.xquery.xdbc.iterators.TokenIterator;
import com.bea.xquery.xdbc.util.Serializer;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * Test harness for the XQueryType infrastructure methods for toSchema().
 */

public class toSchemaTest {

  public static void main(String[] args) throws Exception {
    test1();
    test2();
    test3();
    test4();
    test5();
  }

      // simple debugging method
    static void printSchema(XQueryType t) throws Exception {
	TokenBuffer b = t.toSchema();
	
	PrintStream ps = new PrintStream(System.out);
	// The buffer from toSchema() is not read directly; it is wrapped in a stream so a
	// TokenIterator can feed the Serializer.
	MaterializedTokenStream m = new MaterializedTokenStream(b);
	TokenIterator iter = m.createIterator();
	// The iterator is opened before the Serializer reads from it.
	iter.open();
	new Serializer(iter, new PrintWriter(ps)).process();
	// Ends each schema with a line break so the output of one test does not run into the next.
	System.out.println();
    }


    static void test1() throws Exception {
	// The plainest case: one atomic type with no wrapper nodes.
	XQueryType t0 = XQueryType.INTEGER;
	printSchema(t0); }
	
    static void test2() throws Exception {
	// Wraps the integer node in a star node before making it a type.
	XQueryType t0 =
	    XQueryType.of(XQueryTypeStarNode.of(XQueryTypeNode.INTEGER));
	printSchema(t0); }

    static void test3() throws Exception {
	// test  int, float or decimal

	XQueryType t0 =
	    XQueryType.of(XQueryTypeAltNode.of(
	        XQueryTypeAltNode.of(XQueryTypeNode.INTEGER, XQueryTypeNode.FLOAT),
		XQueryTypeNode.DECIMAL));

	printSchema(t0);
    }


    static void test4() throws Exception {
	// test optional integer
	XQueryType t0 = 
	    XQueryType.of(XQueryTypeAltNode.of(XQueryTypeNode.INTEGER,XQueryTypeNode.EMPTY));

	printSchema(t0); }
	
    static void test5() throws Exception {
	// element foo { anyType } 

	URIToken uri1 =
	    TokenFactory.createURI("http://www.foo.com/ns1");
	StringToken st1 =
	    TokenFactory.createString("foo");
	XQueryType t0 =
	    XQueryType.of(XQueryTypeElementNode.of(new NameTest(
		NameTest.NAME, uri1, st1), true, false,
		XQueryTypeReference.of(XQueryType.ANYTYPE),null));

	printSchema(t0); }

}
