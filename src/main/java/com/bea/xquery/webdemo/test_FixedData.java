/*
 * JUnit tests for FixedData's static lookups. They check that its query and dataset tables are
 * loaded, that both filename lists are non-empty, and that every listed name yields non-empty
 * content. They also check fixed descriptions for "demo.xq" and "sample.xml", and that an unknown
 * dataset name throws MissingResourceException.
 */
package com.bea.xquery.webdemo;

import java.util.Enumeration;
import java.util.MissingResourceException;

import junit.framework.TestCase;

public class test_FixedData extends TestCase {

  /**
   * JUnit 3 passes the test method's name through this constructor to choose which test to run.
   */
  public test_FixedData(String id) {
    super(id);
  }

  public void testStaticInit() throws Exception {
    // Reads FixedData's static fields directly, so this fails if its static initializer did not
    // fill them.
    assertTrue("Failed to load preset queries", FixedData.queries != null);
    assertTrue("Failed to load stock datasets", FixedData.datasets != null);
  }

  public void testGetQueries() throws Exception {
    Enumeration queries = FixedData.getQueryFilenames();
    assertTrue("Failed to obtain any queries", queries != null);
    assertTrue("Query list empty", queries.hasMoreElements());
  }

  public void testGetQueryDescription() throws Exception {
    String description = FixedData.getQueryDescription("demo.xq");
    // The description must match this exact text.
    assertEquals("Demo Query", description);
  }

  public void testGetQueryContents() throws Exception {
    Enumeration queries = FixedData.getQueryFilenames();

    // Checks every listed query, and the failure message names the file whose content is missing
    // or empty.
    while (queries.hasMoreElements()) {
      String filename = (String)queries.nextElement();
      String content = FixedData.getQueryContent(filename);
      assertTrue("Failed to get query content for filename "+filename, content != null);
      assertTrue("Query content empty for filename "+filename, content.length() > 0);
    }
  }

  public void testGetDatasets() throws Exception {
    Enumeration datasets = FixedData.getDatasetFilenames();
    assertTrue("Failed to obtain any datasets", datasets != null);
    assertTrue("Dataset list empty", datasets.hasMoreElements());
  }

  public void testGetDatasetDescription() throws Exception {
    String description = FixedData.getDatasetDescription("sample.xml");
    assertEquals("Sample content", description);
  }

  public void testGetDatasetContent() throws Exception {
    Enumeration datasets = FixedData.getDatasetFilenames();

    // Each listed dataset must load with content; the first bad one fails with its filename.
    while (datasets.hasMoreElements()) {
      String filename = (String)datasets.nextElement();
      String content = FixedData.getDatasetContent(filename);
      assertTrue("Failed to get dataset content for filename "+filename, content != null);
      assertTrue("Dataset content empty for filename "+filename, content.length() > 0);
    }
  }

  public void testGetInvalidDataset() throws Exception {
    boolean excepted = false;
    try {
      // The flag is set only when MissingResourceException is thrown. Any other exception escapes
      // and errors the test, and no exception at all fails the assertion below.
      FixedData.getDatasetContent("unknown");
    } catch (MissingResourceException e) {
      excepted = true;
    }
    assertTrue("Didn't throw MissingResourceException for invalid dataset", excepted);
  }

}
