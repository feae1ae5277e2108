/*
 * Builds a JUnit suite with one JunitTest per .xq file found in each directory named on the
 * command line, runs it, and prints the run and failure counts, the total time and each failure. A
 * leading -q argument hides standard output while the suite runs.
 */
package com.bea.xquery.benchmarks.single;

import com.bea.xquery.tests.Stopwatch;

import java.io.File;
import java.io.PrintStream;

import junit.framework.TestResult;
import junit.framework.TestSuite;

public class TestQueries {

  public static final void main(String []args)
  {
    int first = 0;
    boolean quiet = false;
    // The -q flag is recognized only as the first argument; anywhere later it would be taken as a
    // directory name.
    if (args[0].compareTo("-q") == 0) {
      quiet = true;
      first = 1;
    }

    TestSuite suite = new TestSuite();

    for (int t = first; t<args.length; t++) {
      System.out.println("Testing queries in directory: " + args[t]);
      String dirName = args[t];
      File dir = new File(dirName);
      String []fileList = dir.list();
      // a missing or unreadable directory is reported as bogus below
      if (fileList == null) {
        fileList = new String[0];
      }
      // Sorting makes tests run in file-name order, which dir.list does not guarantee.
      java.util.Arrays.sort(fileList);
      if (fileList.length > 0) {
        for (int i=0; i< fileList.length; i++) {
          if (fileList[i].endsWith(".xq")) {
            File file = new File(dirName + '/' + fileList[i]);
            if (file.isFile()) {
              suite.addTest(new JunitTest(dirName,
                                          fileList[i]));
            }
          }
        }
      } else {
        // Empty, missing and unreadable directories all land here and add no tests.
        System.out.println("Bogous directory: " + dirName);
      }
    }

    TestResult result = new TestResult();
    PrintStream oldOut = System.out;
    PrintStream oldErr = System.err;
    if (quiet) {
      System.setOut(new PrintStream(new NullOutputStream()));
    }
    Stopwatch timer = new Stopwatch().start();
    suite.run(result);
    timer.stop();
    if (quiet) {
      // Standard output is restored before the summary so the counts print even with -q.
      System.setOut(oldOut);
    }
    System.setErr(oldErr);
    System.out.println("ran "+result.runCount()+" tests, "
                       + result.failureCount()+ " failures.");
    System.out.println( "Total execution time: " + timer.getElapsedTime() +
        "ms");

    if (result.failureCount() > 0) {
      for (java.util.Enumeration e = result.failures();
           e.hasMoreElements(); ) {
        Object fail = e.nextElement();
        System.out.println("failure: " + fail);
      }
    }
  }

}
