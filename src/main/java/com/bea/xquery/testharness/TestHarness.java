/*
 * Runs JUnit tests gathered from named classes into one suite, optionally filtered by a regular
 * expression with disabled tests forced on, and records each test as a th:result element in a DOM
 * that is written to results.xml. The listener callbacks share per-test state: startTest resets
 * the stopwatch, status and error message, testFailed sets status and message, and endTest reads
 * them to build that test's element. Filtering and forcing happen when addSuite is called, so
 * setForce must come first. executeTests returns how many failures and errors were reported.
 */
package com.bea.xquery.testharness;

import com.bea.xquery.exceptions.XQRLUserException;
import com.bea.xquery.util.DOMUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestResult;
import junit.framework.TestSuite;
import junit.runner.BaseTestRunner;
import junit.runner.TestRunListener;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import org.apache.xerces.impl.xpath.regex.RegularExpression;

/**
 * TestHarness: runs the added test suites and records each test's
 * status, timings and messages in an XML results document.
 **/

public class TestHarness extends BaseTestRunner
{
    /**
     * System property that startTest sets to the current test's output directory before the test
     * runs.
     */
    public static final String RESULTS_DIR_PROP =
        "com.bea.xquery.TestHarness.output";


    public static final String TH_NAMESPACE = "http://www.xqrl.com/testharness";
    public static final String TH_PREFIX = "th:";

    /**
     * status is only ever assigned one of these constants, and endTest compares it by identity
     * with SUCCESS.
     */
    public static final String SUCCESS = "success";
    public static final String FAILURE = "failure";
    public static final String ERROR = "error";
    public static final String USERERROR = "usererror";
    public static final String DISABLED = "disabled";

    private Stopwatch stopwatch = null;
    private Document doc = null;
    private String status = SUCCESS;
    private String errormessage = null;
    private String results_directory = null;
    private TestSuite suite = null;
    private boolean force = false;
    /**
     * Incremented once per testFailed call, so it counts both assertion failures and errors.
     */
    private int num_failures = 0;

    protected String resultsFile() {
        return resultsFile(results_directory);
    }

    /**
     * For a results directory "runs/A" on a system using '/' this gives "runs/A/results.xml".
     */
    protected static String resultsFile(String results_directory) {
        return results_directory + File.separator + "results.xml";
    }

    protected String outputDirectory(String testcase_classname) {
        return outputDirectory(results_directory, testcase_classname);
    }

    /**
     * For "runs/A" and "XQueryTest" this gives "runs/A/output/XQueryTest".
     */
    protected static String outputDirectory(String results_directory,
                                            String testcase_classname) {
        return results_directory + File.separator + "output" +
            File.separator + testcase_classname;
    }

    /**
     * Public constructor
     * @param results_directory is the base directory where the output
     *                          descriptor (results.xml) and output
     *                          document directories will be placed
     **/

    public TestHarness(String results_directory) throws IOException
    {
        setLoading(false);
        stopwatch = new Stopwatch();
        File dir = new File(results_directory);
        // An existing directory is accepted; otherwise the whole path is created, and failure to
        // create it throws IOException.
        if( !dir.exists() && !dir.mkdirs() ) {
            throw new IOException("Unable to create results directory " +
                                  results_directory);
        }
        this.results_directory = results_directory;
        suite = new TestSuite();
        try {
            // Every result element is later appended under this th:results root, whose rundate
            // records when the harness was built; any failure here exits the process with status
            // 1.
            doc = DOMUtil.newDocument(TH_NAMESPACE, "th:results");
            doc.getDocumentElement().setAttributeNS(
                TH_NAMESPACE, "th:rundate",
                new SimpleDateFormat("yyyy/MM/dd HH:mm:ss z").format(
                    new Date()));
        } catch( Exception e ) {
            System.err.println("Oh no: " + e);
            e.printStackTrace();
            System.exit(1);
        }
    }

    /**
     * Adds the tests of the named class to this test runner.
     * Used when the test is written in the Java
     * language (i.e. a TestCase class).
     **/
    public void addSuite(String classname)
    {
        addSuite(classname, null);
    }

    /**
     * A null matchRE keeps every test; if filtering removes everything, nothing is added, and any
     * failure loading the class exits the process.
     */
    public void addSuite(String classname, RegularExpression matchRE) {
        try {
            Test test = getTest(classname);
            test = filterTest(test, matchRE);
            if( test != null )
                suite.addTest(test);
        } catch( Exception e ) {
            System.err.println("Oh no: " + e);
            e.printStackTrace();
            System.exit(1);
        }
    }

    /**
     * The flag turns on the 'force' option, under which all
     * disabled tests are run as if they were not disabled.
     * This can only be called before addSuite.
     **/
    public void setForce(boolean force) {
        this.force = force;
    }

    /**
     * Rebuilds nested suites into new TestSuite objects holding only kept tests; a suite whose
     * tests were all removed is still returned, empty. A leaf TestCase is dropped when its
     * getName() does not match, and any Test that is neither a TestSuite nor a TestCase is dropped
     * too.
     */
    private Test filterTest(Test test, RegularExpression match) {
        Test return_test = null;

        if( test instanceof TestSuite ) {
            TestSuite suite = (TestSuite) test;
            TestSuite filtered = new TestSuite();
            Enumeration e = suite.tests();
            while( e.hasMoreElements() ) {
                Test filtered_test = filterTest((Test) e.nextElement(), match);
                if( filtered_test != null ) filtered.addTest(filtered_test);
            }
            return_test = filtered;
        } else if( test instanceof TestCase ) {
            TestCase testcase = (TestCase) test;

            // Forcing is applied before the name check, so it affects only tests that end up in
            // the suite and must be set before addSuite.
            if( force && (testcase instanceof HarnessTestCase) )
                ((HarnessTestCase) testcase).setDisabled(false);
                    
            if( match != null && !match.matches(testcase.getName()) )
                testcase = null;
            return_test = testcase;
        }
        return return_test;
    }

    /**
     * Kicks off all the added tests
     **/
    public int executeTests()
    {
        try {
            TestResult result = new TestResult();
            result.addListener(this);
            suite.run(result);
            DOMUtil.writeDocument(doc, resultsFile());
        } catch( Exception e ) {
            System.err.println("Oh no: " + e);
            e.printStackTrace();
            System.exit(1);
        }
        return num_failures;
    }

    // OVERRIDING METHODS FROM BASETESTRUNNER

    public void runFailed(String string) {
        System.err.println(string);
        System.exit(1);
    }

    /**
     * Maps JUnit's failure kind to a status string; an error thrown as XQRLUserException becomes
     * USERERROR. The message gets the exception's class name, e.g.
     * "java.lang.IllegalStateException: bad state", or falls back to toString() when the message
     * is null.
     */
    public void testFailed(int test_status, Test test, Throwable throwable) {
        ++num_failures;
        if( test_status == TestRunListener.STATUS_FAILURE ) {
            status = FAILURE;
        } else if( test_status == TestRunListener.STATUS_ERROR ) {
            if( throwable instanceof XQRLUserException ) {
                status = USERERROR;
            } else {
                status = ERROR;
            }
        }
        errormessage = throwable.getMessage();
        if( errormessage == null ) {
            errormessage = throwable.toString();
        } else {
            errormessage = throwable.getClass().getName() + ": " +
                errormessage;
        }
    }

    /**
     * Resets the shared per-test state before timing starts; every test run through this harness
     * must be a HarnessTestCase, since it is cast without a check.
     */
    public void startTest(Test test) {
        stopwatch.reset();
        status = SUCCESS;
        errormessage = null;

        HarnessTestCase testcase = (HarnessTestCase) test;
        String classname = testcase.classBasename();
        File output = new File(outputDirectory(classname));
        if( !output.exists() && !output.mkdirs() )
            throw new RuntimeException("Failed to create output directory for " +
                classname + " (" + output.getPath() + ")");
        System.setProperty(RESULTS_DIR_PROP, output.getPath());
        System.out.println("Starting test: " +
                           testcase.fullName());
        stopwatch.start();
    }

    public void testStarted(String testName) {}

    /**
     * @return Element refers to the new child element
     **/
    private Element addTextElement(Element parent, String name, String value)
        throws DOMException
    {
        // The newline and two spaces added before each child indent it in the written XML.
        Element new_element = doc.createElementNS(TH_NAMESPACE, TH_PREFIX + name);
        new_element.appendChild(doc.createTextNode(value));
        parent.appendChild(doc.createTextNode("\n  "));
        parent.appendChild(new_element);
        return new_element;
    }

    /**
     * A HarnessTestCase replaces the plain name id with its full name and may replace the default
     * class.method title with its own. DISABLED overrides the status after any error message is
     * added, so compile and execute times are recorded only for tests that both passed and are
     * enabled. A Test that is not a TestCase still adds an empty result element.
     */
    public void endTest(Test test) {
        stopwatch.stop();
        Element result = doc.createElementNS(TH_NAMESPACE, TH_PREFIX + "result");
        if( test instanceof TestCase ) {
            TestCase testcase = (TestCase) test;
            result.setAttributeNS(TH_NAMESPACE, "id", testcase.getName());
            Element cpu = addTextElement(result, "cpu",
                Long.toString(stopwatch.getElapsedUserTime()));
            cpu.setAttributeNS(TH_NAMESPACE, "stage", "overall");
            if( status != SUCCESS && errormessage != null ) {
                addTextElement(result, "errmsg", errormessage);
            }

            String title = test.getClass().getName() +
                    "." + testcase.getName();
            if( test instanceof HarnessTestCase ) {
                HarnessTestCase htest = (HarnessTestCase) test;
                result.setAttributeNS(TH_NAMESPACE, "id", htest.fullName());
                if( htest.isDisabled() ) status = DISABLED;
                String htitle = htest.getTitle();
                if( htitle != null && htitle.length()>0 ) title = htitle;
                addTextElement(result, "detailmessage", htest.getDetailMessage());
                if( htest instanceof XQueryTest ) {
                    XQueryTest xqtest = (XQueryTest) htest;
                    if( status == SUCCESS ) {
                        cpu = addTextElement(result, "cpu",
                            Long.toString(xqtest.getCompileTime()));
                        cpu.setAttributeNS(TH_NAMESPACE, "stage", "compile");
                        cpu = addTextElement(result, "cpu",
                            Long.toString(xqtest.getExecuteTime()));
                        cpu.setAttributeNS(TH_NAMESPACE, "stage", "execute");
                    }
                    addTextElement(result, "inputfile", xqtest.getInputFile());
                    addTextElement(result, "outputfile", xqtest.getOutputFile());
                }
            }
            addTextElement(result, "status", status);
            addTextElement(result, "title", title);
        }
        Element doc_element = doc.getDocumentElement();
        doc_element.appendChild(result);
        doc_element.appendChild(doc.createTextNode("\n"));
    }

    public void testEnded(String testName) {}

    /**
     * args[0] names the test class and args[1] the results directory; a failure to create that
     * directory is only printed.
     */
    public static void main(String args[]) {
        try {
            TestHarness harness = new TestHarness(args[1]);
            harness.addSuite(args[0], null);
            harness.executeTests();
        } catch( IOException ioe ) {
            System.err.println("Failed initializing TestHarness: " + ioe);
        }
    }
    
}
