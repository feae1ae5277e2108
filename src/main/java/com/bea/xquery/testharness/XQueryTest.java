/*
 * Runs XQuery test cases as JUnit tests and rebuilds the suite XML that lists them. suite() turns
 * each test element of tests/xquerysuite.xml into an XQueryTest, and all of them share one static
 * Connection. runTest() reads the query file and runs it once cold. It then times repeated compile
 * and execute passes, serializes the last result and compares it with the expected-output file,
 * treating CR/LF differences as equal; a negative test must instead raise an XQRL exception whose
 * message is compared. updateSuiteXML() scans the tests directory for .xq files, reconciles the
 * suite entries with them, and replaces the suite file; its helpers depend on the static regexes
 * and file set it builds.
 */
package com.bea.xquery.testharness;

import com.bea.xquery.exceptions.XQRLSystemException;
import com.bea.xquery.exceptions.XQRLUserException;
import com.bea.xquery.util.DOMUtil;
import com.bea.xquery.util.FileUtils;
import com.bea.xquery.util.HashFactory;
import com.bea.xquery.xdbc.Connection;
import com.bea.xquery.xdbc.DriverManager;
import com.bea.xquery.xdbc.PreparedStatement;
import com.bea.xquery.xdbc.iterators.TokenIterator;
import com.bea.xquery.xdbc.util.Serializer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import junit.framework.Assert;
import junit.framework.AssertionFailedError;
import junit.framework.Test;
import junit.framework.TestSuite;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import org.apache.xerces.impl.xpath.regex.Match;
import org.apache.xerces.impl.xpath.regex.ParseException;
import org.apache.xerces.impl.xpath.regex.RegularExpression;

public class XQueryTest
  extends HarnessTestCase
{
  /**
   * getTitle replaces a null title with an empty string in this field.
   */
  private String title       = null;
  private String inputfile   = null;
  private String outputfile  = null;
  private boolean negative_test = false;

  // Error location codes: (for diagnostic purposes ONLY)
  // null == no error
  // [n.b., If we require fancier error location than can be encoded in a
  // single string, we should refactor into a string/int pair with
  // specialized meanings for the integer depending on the string value]
  private String errorlocation = null;

  /**
   * Timers and pass counts are filled in by steps 3 and 4 of runTest; getCompileTime and
   * getExecuteTime divide elapsed user time by the counts.
   */
  private Stopwatch compile_timer   = null;
  private int       compile_iteration = 1;
  private Stopwatch execute_timer   = null;
  private int       execute_iteration = 1;

  /**
   * Shared by every test instance; suite() sets it before any test is built.
   */
  private static Connection conn      = null;

  /**
   * When false, each timed loop in runTest makes exactly one pass.
   */
  private static boolean performance_mode = false;

  /**
   * Structures used only during updateSuiteXML().
   *
   */
  private static Set xqfiles = null;

  /**
   * Number of leading test elements that suite() skips.
   */
  private static int skip_tests = 0;

  /**
   * Both are built only by updateSuiteXML; pathRE captures the test directory and test name, and
   * xqcommentRE captures the text of a leading comment.
   */
  private static RegularExpression pathRE = null;
  private static RegularExpression xqcommentRE = null;

  /////////////////////////////////////////////////////////////

  public XQueryTest(String id, String title, String inputfile,
                    String outputfile, boolean negative_test)
  {
    super(id);

    this.title = title;
    this.inputfile = inputfile;
    this.outputfile = outputfile;
    this.negative_test = negative_test;
  }

  public static void setPerformanceMeasuringMode(boolean enable)
  {
    performance_mode = enable;
  }

  public static void setConnection(Connection conn)
  {
    XQueryTest.conn = conn;
  }

  public static void setTestSkip(int n) {
    skip_tests = n;
  }

  public String getTitle() 
  {
    if (title == null)
      title = "";
        return (title + ((isNegative()) ? " [Negative test]" : "" ) );
    }

  public boolean isNegative()
  {
    return negative_test;
  }

  public String getDetailMessage() 
  {
    if (errorlocation == null)
      return null;

    return "Error location: " + errorlocation;
  }

  public long getCompileTime()
  {
    // Returns -1 until runTest has reached step 3; raising a zero count to 1 avoids division by
    // zero.
    if (compile_timer == null)
      return -1;

    if (compile_iteration < 1)
      compile_iteration = 1;

    return compile_timer.getElapsedUserTime() / compile_iteration;
  }

  public long getExecuteTime()
  {
    if (execute_timer == null)
      return -1;

    // Same guards as getCompileTime, applied to the execute timer from step 4.
    if (execute_iteration < 1)
      execute_iteration = 1;

    return execute_timer.getElapsedUserTime() / execute_iteration;
  }

  public String getInputFile()
  {
    return inputfile;
  }

  public String getOutputFile()
  {
    return outputfile;
  }

  protected void compareResult(String result)
    throws Exception
  {
    File f = new File(outputfile);
    // A missing expected-results file is itself a failure, reported in the else branch.
    if (f.exists()) {
      String previous = FileUtils.slurpFile(f).trim();

      // Comparison rules:
      //
      // 1) We trim whitespace off the beginning and the end of the two
      // strings.
      //
      // 2) Next we scan the two strings one character at a time until we
      // pass the end of one of the strings, or we find a difference.
      //
      // 3) If we pass the end of only one of the strings -- failure.
      //
      // 4) If we find a difference where one string has a '\r' and the
      // other has a '\n', we skip the '\r'.  This allows the harness to
      // compensate for files with a single '\n' where the other string
      // contains a '\r\n' sequence.
      //
      // 5) Otherwise -- failure
      //
      result = result.trim();

      boolean failed = false;

      boolean length_mismatch = false;

      int prevIndex = 0;
      int resultIndex = 0;

      // Example: expected "a\nb" and result "a\r\nb". At index 1 the expected string has '\n' and
      // the result has '\r', so only resultIndex advances; both '\n' then match, then both 'b',
      // and both strings run out together, so the test passes.
      for (; prevIndex < previous.length() && resultIndex < result.length();) {
        char prevChar = previous.charAt(prevIndex);
        char resultChar = result.charAt(resultIndex);

        if (prevChar == resultChar) {
          ++resultIndex;
          ++prevIndex;
          continue;
        }

        if (prevChar == '\n' && resultChar =='\r') {
          ++resultIndex;
          continue;  // we compensate by skipping the '\r'
        }

        if (prevChar == '\r' && resultChar =='\n') {
          ++prevIndex;
          continue;  // we compensate by skipping the '\r'
        }

        failed = true;

        // Invoke error message below.
        break;
      }

      // The loop stopped with one string still unread, for example expected "abc" against result
      // "ab"; this is reported as a length difference.
      if (!failed && (prevIndex < previous.length() ||
                      resultIndex < result.length())) {
        failed = true;
        length_mismatch = true;
      }

      if (failed) {
        // Comparison Failed
        String output_dir = System.getProperty("com.bea.xquery.TestHarness.output", ".");

        FileWriter unexpect =
          new FileWriter(output_dir + File.separator + getName());
        unexpect.write(result);
        unexpect.close();

        StringBuffer message = new StringBuffer();
        message.append("Query result does not match expected result");
        if (length_mismatch) {
          message.append(" (lengths different)");
        }
        else {
          // The offset counts characters in the expected string; the result offset can be larger
          // after skipped '\r' characters, and both characters are printed as int codes.
          message.append(" (first difference at character ");
          message.append(prevIndex);
          message.append(": expected ");
          message.append((int) previous.charAt(prevIndex));
          message.append(" got ");
          message.append((int) result.charAt(resultIndex));
          message.append(")");
        }

        Assert.fail(message.toString());
      }
    }
    else {

      // Comparison Failed.  We're missing the expected results input file
      Assert.fail("Missing expected results!");
    }
  }

  /**
   * JUnit test entry point.
   * Input:  query text found at @see inputfile
   * Output: the actual string is compared to the contents of @see outputfile
   */
  public void runTest() throws Exception
  {
    // "internal" covers reading the query file, before any compile starts.
    errorlocation = "internal";

    boolean negative_seen = false;
    String queryText = FileUtils.slurpFile(new File(inputfile));

    TokenIterator root = null;
    try {
        // do cold run first (to initialize programs, JVM, et al)
        PreparedStatement s = null;
      

        errorlocation = "compile";
        // The first next() call below still runs under "compile", so an error on the first item is
        // reported as a compile error.
        s = conn.prepareStatement(queryText);

        // STEP 1:  Run query in execute() mode
        root = s.executeQuery();
        root.open();
        root.next();

        // STEP 2:  Full execute --- read the entire query result
        // rooted at (and including) 'root'
        errorlocation = "execute";
        while (root.next() != null) { }
        root.close();

        // STEP 3: Compile our already-prepared statement 'n' times
        {
            errorlocation = "compile";

            boolean early_exit = false;
            compile_iteration = 0;

            compile_timer =
                new Stopwatch().start();

            // In performance mode the loop makes at least 8 passes and keeps going until the timer
            // reaches 6000; otherwise it stops after one. s ends up as the last freshly compiled
            // statement, which step 4 reuses.
            while (
                !early_exit &&
                (
                 compile_iteration < 8 ||
                 compile_timer.getElapsedUserTime() < 6000)
                ) {
                compile_iteration++;

                s = conn.prepareStatement(queryText);
                s.compileQuery();

                if (performance_mode == false)
                    early_exit = true;
            }
            compile_timer.stop();
        }

        // STEP 4: Run our already-compiled statement 'n' times
        {
            errorlocation = "execute";

            boolean early_exit = false;
            execute_iteration = 0;

            execute_timer =
                new Stopwatch().start();

            PreparedStatement clone = null;

            // In performance mode at least 20 passes, then on until the timer reaches 3000. Each
            // pass executes a clone of s, and root is left pointing at the last clone's iterator.
            while (
                !early_exit &&
                (
                 execute_iteration < 20 ||
                 execute_timer.getElapsedUserTime() < 3000)
                ) {
                execute_iteration++;

                clone = s.cloneStatement();
                root = clone.executeQuery();
                root.open();
                while (root.next() != null) { }
                root.close();

                if (performance_mode == false)
                    early_exit = true;
            }
            execute_timer.stop();
        }

        // STEP 5: Compare output to the expected result
        root.open();
        StringWriter writer = new StringWriter();
        Serializer serial = new Serializer(root, writer);
        serial.process();
        root.close();

        compareResult(writer.toString());


    }
    catch (Throwable e) {
        // Throwable is caught so Errors land here too. For a negative test the exception message
        // is compared with the expected file, and a failed comparison propagates out of this
        // handler.
        if (negative_test &&
            (e instanceof XQRLUserException ||
             e instanceof XQRLSystemException)) {
            // this is a negative test.  the exception is expected
            // TODO: need to parse exception's error code and compare with
            // result file
            compareResult(e.getMessage());
            negative_seen = true;
        }
        else {
            // error
            System.out.println("Exception running query: " + getName() + "\n\t--> " +
                               e.getMessage());
            e.printStackTrace(System.out);

            // Exceptions are rethrown as they are, and an AssertionFailedError from compareResult
            // in the try block is rethrown so JUnit reports a failure; any other Error is wrapped
            // in a new Exception.
            if (e instanceof Exception) {
                throw (Exception) e;
            }
            else if (e instanceof AssertionFailedError) {
                throw (AssertionFailedError) e;
            }

            throw new Exception("Java Error during test execution! " + e.toString());
        }
    }

    // A negative test whose query completed normally fails here, even if its output matched the
    // expected file.
    if (negative_test) {
        if (!negative_seen) {
            Assert.fail
                ("Negative test did not raise XQRLUserException or XQRLSystemException");
        }
    }

    // Reached only on success, so getDetailMessage then returns null.
    errorlocation = null;
  }

  ////////////////////////////////////////////////////////////////////////////
  // STATIC METHODS ////////////////////////////////////////////////////////
  ////////////////////////////////////////////////////////////////////////////

  private static Document getSuiteDoc()
  {
    // The path is relative to the working directory.
    return DOMUtil.openDocument("tests/xquerysuite.xml");
  }

  private static String getTextOfChild(Element element, String name)
    throws DOMException
  {
    return DOMUtil.getTextOfChild(element,
                                  "http://www.xqrl.com/testharness", name);
  }

  public static Test suite()
  {
    TestSuite suite = new TestSuite();

    // Any exception while building the suite is printed and the tests added so far are returned.
    // Disabled tests are still added, only marked as disabled.
    try {
      // suite is empty
      setConnection(DriverManager.getConnection());

      // read in tests from xquerysuite.xml
      Document doc = getSuiteDoc();

      NodeList tests =
        doc.getElementsByTagNameNS("http://www.xqrl.com/testharness", "test");

      int num_tests = tests.getLength();

      for (int i = skip_tests; i < num_tests; ++i) {
        Element test = (Element) tests.item(i);

        boolean disabled_test = false;
        // getAttributeNS returns an empty string for an absent attribute, so a missing disabled or
        // negative attribute reads as false.
        String disabled = test.getAttributeNS("http://www.xqrl.com/testharness",
                                              "disabled");
        if (disabled.equalsIgnoreCase("true")) {
          disabled_test = true;
        }

        String id = test.getAttributeNS("http://www.xqrl.com/testharness", "id");
        String title = getTextOfChild(test, "title");
        String inputfile = getTextOfChild(test, "inputfile");
        String outputfile = getTextOfChild(test, "outputfile");
        String negative = test.getAttributeNS("http://www.xqrl.com/testharness",
                                              "negative");
        boolean negative_test = negative.equalsIgnoreCase("true");

        XQueryTest new_test = new XQueryTest(id, title, inputfile,
                                             outputfile, negative_test);
        new_test.setDisabled(disabled_test);

        suite.addTest(new_test);
      }

      return suite;
    }
    catch (Exception e) {
      System.err.println("Fudge: " + e);
      e.printStackTrace();
    }

    return suite;
  }

  /////////////////////////////////////////////////////////////////////
  // TEST SUITE XML HEVAN                                     //
  /////////////////////////////////////////////////////////////////////

  private static void loadXqFiles(File root) {
      // Walks the tree recursively and records the path of each .xq file. The paths start with the
      // root given, "tests", which is the form pathRE expects.
      File[] fileList = root.listFiles();
      for (int i=0; i<fileList.length; i++) {
          File file = fileList[i];
          if (file.isDirectory()) {
              loadXqFiles(file);
          }
          else if (file.getName().endsWith(".xq")) {
              xqfiles.add(file.getPath());
          }
      }
  }

  private static void createTextChild(Document doc, Element element,
                                      String name, String content)
  {
    // The element gets the "th:" prefix in the harness namespace. The "\n  " text node after it is
    // the exact whitespace that updateTestElement removes along with a title.
    Element newelem = doc.createElementNS("http://www.xqrl.com/testharness",
                                          "th:" + name);
    newelem.appendChild(doc.createTextNode(content));
    element.appendChild(newelem);
    element.appendChild(doc.createTextNode("\n  "));
  }

  private static void addNewTestElement(Document doc, String inputfile)
    throws IOException
  {
    Match match = new Match();
    // Paths that pathRE does not match are skipped. Example: "tests/foo/queries/bar.xq" gives
    // testdir "foo", testname "bar", id "foo-bar" and output file
    // "tests/foo/queries/results/bar.xq.res".
    if (!pathRE.matches(inputfile, match))
      return;

    String testdir = match.getCapturedText(1);
    String testname = match.getCapturedText(2);
    String id = testdir + "-" + testname;

    String outputfile = "tests" + File.separator + testdir + File.separator +
      "queries" + File.separator + "results" + File.separator +
      testname + ".xq.res";

    Element test = doc.createElementNS("http://www.xqrl.com/testharness",
                                       "th:test");

    createTextChild(doc, test, "inputfile", inputfile);
    createTextChild(doc, test, "outputfile", outputfile);
    test.setAttributeNS("http://www.xqrl.com/testharness", "th:id", id);

    // The title and negative flag are set before the results check because the negative flag
    // decides it: a non-negative test without a results file is dropped, while a negative test is
    // added anyway.
    boolean negative = updateTestElement(doc, test);

    File resultsfile = new File(outputfile);
    if (!resultsfile.exists()) {
      if (!negative)
        return;
    }

    doc.getDocumentElement().appendChild(test);
    doc.getDocumentElement().appendChild(doc.createTextNode("\n"));
  }

  private static boolean updateTestElement(Document doc, Element test)
    throws IOException
  {
    String inputfile = getTextOfChild(test, "inputfile");
    String inputtext = FileUtils.slurpFile(new File(inputfile));

    String firstcomment = null;
    String secondcomment = null;
    Match match = new Match();
    // The pattern is anchored at the start of the text, and the second match runs on what follows
    // the first, so both comments must open the file back to back. Example: "{-- Negative test
    // --}{-- Path steps --}" gives negative true and title "Path steps"; the two may appear in
    // either order.
    if (xqcommentRE.matches(inputtext, match)) {
      int offset = match.getEnd(0);
      firstcomment = match.getCapturedText(1);
      if (xqcommentRE.matches(inputtext.substring(offset), match)) {
        secondcomment = match.getCapturedText(1);
      }
    }

    String title = null;
    boolean negative = false;
    if (firstcomment != null) {
      if (firstcomment.trim().toLowerCase().equals("negative test")) {
        negative = true;
        if (secondcomment != null)
          title = secondcomment;
      }
      else {
        title = firstcomment;
        if (secondcomment != null &&
              secondcomment.trim().toLowerCase().equals("negative test")) {
          negative = true;
        }
      }
    }

    if (title == null)
      title = inputfile;

    NodeList titles =
      test.getElementsByTagNameNS("http://www.xqrl.com/testharness", "title");

    int list_length = titles.getLength();

    // Old title elements are dropped together with their trailing indentation, and one fresh title
    // is then appended at the end of the test element.
    for (int i = 0; i < list_length; ++i) {
      Element titlenode = (Element) titles.item(i);
      Node textnode = titlenode.getNextSibling();

      if (textnode != null && textnode.getNodeName().equals("#text") &&
          textnode.getNodeValue().equals("\n  ")) {
        test.removeChild(textnode);
      }

      test.removeChild(titlenode);
    }

    createTextChild(doc, test, "title", title);

    // The negative attribute is always written, so an older value is overwritten.
    if (negative) {
      test.setAttributeNS("http://www.xqrl.com/testharness", "th:negative", "true");
    }
    else {
      test.setAttributeNS("http://www.xqrl.com/testharness", "th:negative", "false");
    }

    return negative;
  }

  public static void updateSuiteXML()
  {
    // Create the regular expression matchers
    try {
      // Each file separator is preceded by a backslash so that it is matched literally.
      pathRE =
        new RegularExpression("tests\\" + File.separator + "(.*)\\" +
                              File.separator + "queries\\" + File.separator +
                              "(.*).xq");
      // The lazy group stops at the first "--}", and the trailing whitespace is consumed so that
      // the match end lands where a second comment could begin.
      xqcommentRE = new RegularExpression("^\\s*\\{--(.*?)--\\}[\\s\\r\\n]*");
    }
    catch (ParseException e) {
      e.printStackTrace();
      System.exit(1);
    }

    File testsdir = new File("tests");
    // Paths are relative to the working directory; without a tests directory the program exits
    // with status 1.
    if (!testsdir.exists()) {
      System.err.println("Please run from inside the top-level xqrl/ " +
                         "directory");
      System.exit(1);
    }

    // The set starts with every .xq path found. Loop one removes each path already listed in the
    // suite, and loop three adds the paths left over as new tests. An input file listed twice
    // fails the second removal, so that later entry is deleted.
    xqfiles = HashFactory.createSet();

    loadXqFiles(testsdir);

    try {
      Document doc = getSuiteDoc();
      Element root = doc.getDocumentElement();

      // Loop one: Remove test nodes whose inputfile doesn't exist
      NodeList list =
        doc.getElementsByTagNameNS("http://www.xqrl.com/testharness", "test");

      int list_length = list.getLength();

      // Elements are collected first and removed afterwards, since removing them inside the
      // indexed loop would change the list as it is read.
      Vector removes = new Vector();

      for (int i = 0; i < list_length; ++i) {
        Element test = (Element) list.item(i);
        String inputfile = getTextOfChild(test, "inputfile");

        if (!xqfiles.remove(inputfile)) {
          removes.add(test);
        }
      }

      Iterator iter = removes.iterator();
      while (iter.hasNext()) {
        Element test = (Element) iter.next();

        // hack up some whitespace
        Node textnode = test.getNextSibling();
        if (textnode != null && textnode.getNodeName().equals("#text") &&
            textnode.getNodeValue().equals("\n")) {
          root.removeChild(textnode);
        }
        root.removeChild(test);
      }

      // Loop two: update the existing test nodes
      list = doc.getElementsByTagNameNS("http://www.xqrl.com/testharness", "test");
      list_length = list.getLength();

      for (int i = 0; i < list_length; ++i) {
        Element test = (Element) list.item(i);

        updateTestElement(doc, test);
      }

      // Loop three: add new nodes
      iter = xqfiles.iterator();
      while (iter.hasNext()) {
        String inputfile = (String) iter.next();

        addNewTestElement(doc, inputfile);
      }

      // The new file is written first, then the old suite is deleted and the new one renamed onto
      // it; a failed delete or rename raises an IOException that the handler below only prints.
      DOMUtil.writeDocument(doc, "tests" + File.separator +
                            "newxquerysuite.xml");

      File newsuite = new File("tests" + File.separator +
                               "newxquerysuite.xml");
      File oldsuite = new File("tests" + File.separator + "xquerysuite.xml");

      if (!oldsuite.delete())
        {
          throw new IOException("Failed to remove " + oldsuite.getPath());
        }

      if (!newsuite.renameTo(oldsuite))
        {
          throw new IOException("Failed to rename " + newsuite.getPath());
        }
    }
    catch (Exception e)
      {
        e.printStackTrace();
      }
  }

  public static void main(String[] args)
  {
    // Meant to be run from the directory that contains tests, as updateSuiteXML checks.
    System.out.println("Regenerating XQuery test suite...");
    updateSuiteXML();
    System.out.println("Done!");
  }
}
