/*
 * Runs a query read from a file, then validates its result against an XML Schema through a second
 * statement that receives the first statement's iterator as $a, and prints the serialized
 * validated output. A custom entity resolver registered on the connection turns system ids
 * starting with x: into file reads, which is how the schema location is found.
 */
package com.bea.xquery.tests;

import com.bea.xquery.testharness.HarnessTestCase;
import com.bea.xquery.types.XQueryType;
import com.bea.xquery.util.FileUtils;
import com.bea.xquery.xdbc.Connection;
import com.bea.xquery.xdbc.DriverManager;
import com.bea.xquery.xdbc.PreparedStatement;
import com.bea.xquery.xdbc.iterators.TokenIterator;
import com.bea.xquery.xdbc.util.Serializer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ValidateTest extends HarnessTestCase {

  public ValidateTest(String id) {
    super(id);
  }
  
  /**
     Instances of this entry resolver are used
     to identify entries of the form x: and resolve
     them as files during DTD validation
     and URI->InputStream.
  */
  static class MyEntityResolver implements EntityResolver {
    public InputSource resolveEntity (String publicId, String systemId)
      throws SAXException, IOException
    {
      System.out.println("Resolving entity:  " + systemId);
      if ((systemId != null) && systemId.startsWith("x:")) {
	// Skips three characters, e.g. x:/tests/testBEAAPI/data/Formatted.xsd becomes
	// tests/testBEAAPI/data/Formatted.xsd, a path relative to the working directory; a missing
	// file makes FileInputStream throw.
	String resPath = systemId.substring(3);
	InputStream is = new FileInputStream(resPath);
	if (is == null)
	  return null;
	else {
	  InputSource source = new InputSource();
	  source.setPublicId(publicId);
	  //TODO: make absolute
	  source.setSystemId(systemId);
	  source.setByteStream(is);
          return source;
        }
      }
      // use the default behaviour
      return null;
    }
 
  }


  public void testValidate() throws Exception {
    String query     = FileUtils.slurpFile("tests/testBEAAPI/queries/validatetest.xq");
    String schemafile = "x:/tests/testBEAAPI/data/Formatted.xsd";
	    
    Connection c = DriverManager.getConnection();
    c.setEntityResolver(new MyEntityResolver());
    
    PreparedStatement s =
      c.prepareStatement(query);
    
    TokenIterator iter = s.executeQuery();
    
    PreparedStatement vs = c.prepareStatement("validate($a, \"" + schemafile + "\")");
    
    // The first query's plan is bound unevaluated as $a, typed as any element, so the validate
    // statement pulls its tokens when it executes.
    vs.setVariableType("$a",XQueryType.ANYELEMENT);
    vs.setComplex("$a",iter);
    TokenIterator result = vs.executeQuery();
    result.open();
    StringWriter rootWriter = new StringWriter();
    Serializer serial = new Serializer(result,rootWriter);
    serial.process();
    result.close();
    
    System.out.print(rootWriter);
    System.out.println("done.....");
  }

}
