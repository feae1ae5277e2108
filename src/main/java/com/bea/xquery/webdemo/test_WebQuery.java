/*
 * JUnit tests for WebQuery. setUp gives each test a new instance, while all instances share
 * WebQuery's static connection. The tests cover storing a query, preparing it, finding external
 * variables, executing, and the exact text of results, type and schema. They check that binding
 * strings, numbers and a dataset document flows into the output, and that bad queries or calls
 * made before execute() throw WebQueryException.
 */
package com.bea.xquery.webdemo;

import java.util.Set;

import junit.framework.TestCase;

public class test_WebQuery extends TestCase {

  public test_WebQuery(String id) {
    super(id);
  }

  WebQuery query = null;

  public void setUp() {
    // Each test starts with a fresh WebQuery and no prepared statement.
    query = new WebQuery();
  }

  public void testAssign() throws Exception {
    query.setQuery("Test Query");
    assertEquals("Test Query", query.getQuery());
  }

  // minimum tests for validate()
  public void testValidate() throws Exception {
    query.setQuery("let $b := 4 return ()");
    // Only prepares the query; nothing is executed.
    query.validate();
  }

  public void testValidDocument() throws Exception {
    query.setQuery("let $b := document(\"bn-books\") return ()");
    query.validate();
  }

  public void testExternalVariables() throws Exception {
    // $var is never declared in the query, so it counts as an external variable, and exactly one
    // is expected.
    query.setQuery("<foo>{$var/foo}</foo>");
    Set vars = query.getBindVariables();
    assertEquals(1, vars.size());
  }

  public void testNoExternalVariables() throws Exception {
    query.setQuery("let $b := 4 return ()");
    Set vars = query.getBindVariables();
    // A query without external variables must give an empty set, not null.
    assertEquals(0, vars.size());
  }

  public void testExecute() throws Exception {
    query.setQuery("let $b := 4 return ()");
    query.execute();
  }

  public void testResults() throws Exception {
    query.setQuery("<bib></bib>");
    query.execute();
    String results = query.getResults();
    assertEquals("<bib></bib>", results);
  }

  // test that an improper query to various methods throws exception
  boolean excepted = false;
  /**
   * The excepted flag starts false in every test because JUnit 3 creates a new TestCase instance
   * for each test method. Here the query text is not valid XQuery, so preparing it inside validate
   * must throw.
   */
  public void testBogusValidate() throws Exception {
    query.setQuery("eat at joes");
    try {
      query.validate();
    } catch (WebQueryException e) {
      excepted = true;
    }
    assertTrue("Validated bogus query", excepted);
  }

  public void testBogusExecute() throws Exception {
    query.setQuery("eat at joes");
    try {
      query.execute();
    } catch (WebQueryException e) {
      excepted = true;
    }
    assertTrue("Executed bogus query", excepted);
  }

  public void testExecuteUnquotedIllegalURI() throws Exception {
    // The document argument is an unquoted name and the let has no return clause, so execute must
    // fail.
    query.setQuery("let $b := document($bn-books)");
    try {
      query.execute();
    } catch (WebQueryException e) {
      excepted = true;
    }
    assertTrue("Executed illegal document URI", excepted);
  }

  public void testGetUnexecutedResults() throws Exception {
    // The query is valid but execute() is never called, so getResults must refuse.
    query.setQuery("let $b := 4 return ()");
    try {
      query.getResults();
    } catch (WebQueryException e) {
      excepted = true;
    }
    assertTrue("Returned results for unexecuted query", excepted);
  }

  // test that bind-variable setting works properly
  public void testSetString() throws Exception {
    query.setQuery("<foo>{$foo}</foo>");
    // Variable names are passed with their leading "$".
    query.setString("$foo", "foo");
    query.execute();
    String results = query.getResults();
    assertEquals("<foo>foo</foo>", results);
  }

  public void testSetInteger() throws Exception {
    query.setQuery("<foo>{$foo}</foo>");
    query.setInteger("$foo", 15);
    query.execute();
    String results = query.getResults();
    assertEquals("<foo>15</foo>", results);
  }

  public void testSetDouble() throws Exception {
    query.setQuery("<foo>{$foo}</foo>");
    // The bound double must print as 15.5 in the result.
    query.setDouble("$foo", 15.5);
    query.execute();
    String results = query.getResults();
    assertEquals("<foo>15.5</foo>", results);
  }

  public void testSetComplex() throws Exception {
    query.setQuery("<foo>{$foo/sample}</foo>");
    // Binds the content of dataset "sample.xml"; the expected output is its sample element copied
    // inside foo.
    query.setComplex("$foo", "sample.xml");
    query.execute();
    String results = query.getResults();
    assertEquals("<foo><sample> whee </sample></foo>", results);
  }

  public void testGetType() throws Exception {
    query.setQuery("<foo>hello</foo>");
    query.execute();
    String type = query.getQueryType();
    // The static type of a constructed element with text content prints as an element of anyType
    // in the XML Schema namespace.
    assertEquals("element foo { [anyType@http://www.w3.org/2001/XMLSchema] }", type);
  }

  public void testGetUnexecutedType() throws Exception {
    query.setQuery("<foo>hello</foo>");
    try {
      query.getQueryType();
    } catch (WebQueryException e) {
      excepted = true;
    }
    assertTrue("Returned type for unexecuted query", excepted);
  }

  public void testGetSchema() throws Exception {
    query.setQuery("<foo>hello</foo>");
    query.execute();
    String schema = query.getSchema();
      // The schema for the same query declares one element foo of type xs:anyType.
      assertEquals("<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\"><xs:element name=\"foo\" type=\"xs:anyType\"/></xs:schema>",schema);
  }

  public void testGetUnexecutedSchema() throws Exception {
    query.setQuery("<foo>hello</foo>");
    try {
      // getSchema needs execute() first, like getQueryType, so this call must throw.
      query.getSchema();
    } catch (WebQueryException e) {
      excepted = true;
    }
    assertTrue("Returned schema for unexecuted query", excepted);
  }

}
