package com.bea.xquery.tests;

import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Enumeration;

import junit.framework.TestResult;
import junit.framework.TestSuite;

/**
 * This runs all of the test cases
 */
public class TestQueries {
    // The main entry point for the test
    // You must supply the directories to run all the tests in; -q first silences standard output.
    public static final void main(String[] args) {
        int first = 0;
        boolean quiet = false;
        // args[0] is read unconditionally, so at least one argument is required; "-q" is
        // recognized only as the first argument.
        if (args[0].compareTo("-q") == 0) {
            quiet = true;
            first = 1;
        }

        TestSuite suite = new TestSuite();

        // For each top-level test directory
        for (int t = first; t < args.length; t++) {
            System.out.println(new StringBuffer().append("Testing queries in directory: ").append(args[t]).toString());
            String dirName = args[t];        // get the name of the test directory
            File dir = new File(dirName);    // get the directory itself
            String[] fileList = dir.list();  // get its list of files
            // dir.list returns null when the path is not a readable directory; sorting gives
            // name-ordered tests.
            if (fileList != null)
                Arrays.sort(fileList);
            // An empty or unreadable directory ends the whole run with exit code -1, even if
            // earlier directories were fine.
            if (fileList != null && fileList.length > 0) {
                for (int i = 0; i < fileList.length; i++) {
                    // if this is a query, make a JunitTest wrapper class for it
                    if (fileList[i].endsWith(".xq")) {
                        File f = new File(new StringBuffer().append(dirName).append('/').append(fileList[i]).toString());
                        if (f.isFile())
                            suite.addTest(new JunitTest(dirName, fileList[i]));
                    }
                }
            }
            else {
               System.out.println(new StringBuffer().append("Bogous directory: ").append(dirName).toString());
               System.exit(-1);
            }
        }

        // run all the queries in the test suites
        TestResult result = new TestResult();
        PrintStream oldOut = System.out;
        PrintStream oldErr = System.err;
        // Quiet mode silences standard output only.
        if (quiet)
            System.setOut (new PrintStream (new TestUtils.NullOutputStream()));
        // Times only the suite run, not the directory scan.
        Stopwatch timer = (new com.bea.xquery.tests.Stopwatch()).start();
        suite.run(result);
        timer.stop();
        if (quiet)
            System.setOut (oldOut);
        System.setErr(oldErr);

        // show how many succeeded, failed
        System.out.println(new StringBuffer().append("ran ").append(result.runCount()).append(" tests, ").append(result.failureCount()).append(" failures.").toString());
        System.out.println(new StringBuffer().append("Total execution time: ").append(timer.getElapsedTime()).append("ms").toString());
        if (result.failureCount() > 0) {
            Enumeration f = result.failures();
            while (f.hasMoreElements()) {
                Object x = f.nextElement();
                System.out.println(new StringBuffer().append("failure: ").append(x).toString());
            }
        }
    }
}
