/*
 * Harness test that compiles an element-constructor query once, with a typed free variable
 * $lineItem and an external function extract bound to a Java class. It then makes two clones of
 * the compiled statement. Each clone gets $lineItem bound to the same inlined purchase-order
 * document iterator and is executed and serialized to standard output. main runs the test directly
 * without a test runner.
 */
package com.bea.xquery.tests;

import com.bea.xquery.testharness.HarnessTestCase;
import com.bea.xquery.types.XQueryType;
import com.bea.xquery.xdbc.Connection;
import com.bea.xquery.xdbc.DriverManager;
import com.bea.xquery.xdbc.PreparedStatement;
import com.bea.xquery.xdbc.iterators.TokenIterator;
import com.bea.xquery.xdbc.util.Serializer;

import java.io.PrintWriter;

public class CloneTestBEA extends HarnessTestCase {
    public CloneTestBEA(String id) {
        super(id);
    }

    public void testCloning() throws Exception {
        String doc="inlinedXML('<POORDERLIN><QUANTITY><VALUE>1</VALUE></QUANTITY><OPERAMT><VALUE>6500000</VALUE></OPERAMT><DESCRIPTN>PC MAX</DESCRIPTN><ITEMX>7XYZ193Q</ITEMX></POORDERLIN>')";
        Connection c = DriverManager.getConnection();
        PreparedStatement docps = c.prepareStatement(doc);
        // The document iterator is produced once and passed to both clones below.
        TokenIterator dociter = docps.executeQuery();
    
        String statement = "define external function extract(xs:string $a) returns xs:string implemented by \"\" <OrderLine><item>{$lineItem/ITEMX/text()}</item><quantity>{data($lineItem/QUANTITY/VALUE)}</quantity><description>{$lineItem/DESCRIPTN/text()}</description><price>{float($lineItem/OPERAMT/VALUE/text())}</price><extracted>{extract(\"a,b,c,d\")}</extracted></OrderLine>";
        PreparedStatement ps = c.prepareStatement(statement);
        // The query body uses $lineItem without binding it, so its type is declared as ANYELEMENT
        // before compileQuery.
        ps.setVariableType("$lineItem", XQueryType.ANYELEMENT);
        // The function name from the query's external declaration is mapped to a class name given
        // as a string, and this must be done before the statement is compiled.
        ps.bindExternalFunction("extract", "com.bea.xquery.runtime.external.Extract");
        // The statement is compiled once here; both clones below are taken from this compiled
        // statement, and the original ps is never executed.
        ps.compileQuery();

        PreparedStatement clonedPS = ps.cloneStatement();
        // set it 
        clonedPS.setComplex("$lineItem", dociter);
        TokenIterator basicresult = clonedPS.executeQuery();
        PrintWriter pw = new PrintWriter(System.out);
        basicresult.open();
        Serializer ser = new Serializer(basicresult, pw);
        ser.process();
        basicresult.close();
    
        // OK, again
        PreparedStatement clonedPS2 = ps.cloneStatement();
        // set it 
        clonedPS2.setComplex("$lineItem", dociter);
        basicresult = clonedPS2.executeQuery();
        pw = new PrintWriter(System.out);
        basicresult.open();
        ser = new Serializer(basicresult, pw);
        ser.process();
        basicresult.close();

    }

    /**
     * Builds the test case with the id "clone" and calls testCloning directly, so exceptions
     * propagate out of main.
     */
    public static void main(String [] args) throws Exception{
        CloneTestBEA ct = new CloneTestBEA("clone");
        ct.testCloning();
    }
}
