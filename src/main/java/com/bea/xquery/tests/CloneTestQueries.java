/*
 * Collects every regular file ending in .xq from the directories named on the command line into a
 * JUnit suite of JunitCloneTest cases, runs the suite, and reports the run count, failure count,
 * total time and each failure. An optional leading -q sends standard output to a null stream while
 * the suite runs.
 */
package com.bea.xquery.tests;

import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Enumeration;

import junit.framework.TestResult;
import junit.framework.TestSuite;

public class CloneTestQueries {

  /**
   * 
   * @param args - List of directories containing xquery tests.
   * 
   */  
  public static final void main(String[] args) {
        int first=0;
        boolean quiet=false;
        // args[0] is read unconditionally, so running with no arguments throws
        // ArrayIndexOutOfBoundsException. With only "-q" the loop adds no tests.
        if (args[0].compareTo("-q")==0) {
            quiet=true;
            first=1;
        }      
      TestSuite suite = new TestSuite();
      for (int t=first; t<args.length; t++) {
        System.out.println("Testing queries in directory: " + args[t]);
        String dirName=args[t];
        File dir=new File(dirName);
        String[] fileList = dir.list();
        // Sort the array of files to guarantee
        // the same (random?) order across all platforms.
        if (fileList != null) Arrays.sort(fileList);
        // A directory that cannot be listed, or one with no entries, stops the whole run with exit
        // code -1, even if earlier directories were fine.
        if (fileList != null && fileList.length>0) {
            for (int i=0; i<fileList.length; i++) {
                // Only names ending in .xq that are regular files become tests, so subdirectories
                // named *.xq are skipped.
                if (fileList[i].endsWith(".xq")) {
                    File f = new File(dirName+'/'+fileList[i]);
                    if (f.isFile()) {
                        suite.addTest(new JunitCloneTest(dirName,fileList[i]));
                    }
                }
            }
        } else {
            System.out.println("Bogous directory: " + dirName);
            System.exit(-1);
        }
      }

            TestResult result = new TestResult();
             PrintStream oldOut = System.out;
             PrintStream oldErr = System.err;
             // In quiet mode output from the tests is discarded, but System.out is restored before
             // the summary is printed.
             if(quiet) System.setOut(new PrintStream(new TestUtils.NullOutputStream()));
             Stopwatch timer = new Stopwatch().start();
             suite.run(result);
             timer.stop();
             if(quiet) System.setOut(oldOut);
             System.setErr(oldErr);
             System.out.println("ran " + result.runCount() + " tests, " + result.failureCount() + " failures.");
             System.out.println("Total execution time: " + timer.getElapsedTime() + "ms");

             // Only failures are listed; result.errors() is not printed.
             if(result.failureCount() > 0) {
                 Enumeration f = result.failures();
                 while (f.hasMoreElements()) {
                     Object x = f.nextElement();
                     System.out.println("failure: "+x);
                 }
             }
    }
  }
