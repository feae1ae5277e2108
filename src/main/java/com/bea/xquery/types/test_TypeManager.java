/*
 * Checks that the root type manager finds the schema anyType both from the predefined QName
 * constant and from a QName built from the local name and the XML Schema namespace URI.
 */
package com.bea.xquery.types;

import com.bea.xquery.exceptions.XQRLSystemException;
import com.bea.xquery.schema.Constants;
import com.bea.xquery.testharness.HarnessTestCase;
import com.bea.xquery.tokens.QNameToken;
import com.bea.xquery.tokens.TokenFactory;
import com.bea.xquery.tokens.URIToken;

public class test_TypeManager extends HarnessTestCase {
    public test_TypeManager(String name) {
        super(name);
    }
    private static final URIToken xmlSchemaURI;
    static {
        // If creating the URI throws, the trace is printed and xmlSchemaURI stays null, so
        // test_findUsingQName then passes null as the URI.
        URIToken uri = null;
        try {
            uri = TokenFactory.createURI(Constants.XMLSchemaURI);
        } catch (Exception e) {
            e.printStackTrace();
        }
        xmlSchemaURI = uri;
    }


    public void test_findUsingConstant() {
        QNameToken q = Constants.QName.ANYTYPE;
        XQueryType t = XQueryTypeManager.root().findType(q);
        assertNotNull(t);
    }

    public void test_findUsingQName() throws XQRLSystemException {
        QNameToken q = TokenFactory.createQName("anyType", xmlSchemaURI);
        XQueryType t = XQueryTypeManager.root().findType(q);
        assertNotNull(t);
    }
}
