/*
 * Builds a JUnit suite from every regular .xq file in the directories given as arguments, taken in
 * sorted name order, runs it, and prints the run count, failures and total time. It first creates
 * the results directory named by the benchmark-name system property and its cpu subdirectory,
 * exiting if either cannot be made, so each run needs a fresh name. A leading -q hides standard
 * output while the suite runs.
 */
package com.bea.xquery.benchmarks.multi;

import com.bea.xquery.tests.Stopwatch;

import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Enumeration;

import junit.framework.TestResult;
import junit.framework.TestSuite;

/**
 * Runs every .xq query found in the given directories as a multi-threaded
 * benchmark test.
 */
public class TestQueries {

	static String s_name;
	
    public static final void main (String args[]) {
		int first = 0;
		boolean quiet = false;
		// With no arguments at all, this index throws ArrayIndexOutOfBoundsException.
		if (args[0].compareTo("-q") == 0) {
			quiet = true;
			first = 1;
		}
		
		s_name = System.getProperty("com.performance.wli.benchmark.name");
		System.out.println("directory name is " + s_name);
		File output_dir = new File (s_name);
		
		// mkdirs returns false when the directory already exists or cannot be made. Either way the
		// run stops with status 1, which keeps new rows out of an earlier run's CSV files.
		if (!output_dir.mkdirs()){
			System.out.println("Results directory already exists: " + output_dir + ". Please change the value of com.performance.wli.benchmark.name.");
			System.exit(1);		
		}
		
		File cpu_output_dir = (new File (s_name+ "/cpu/" ));
		if (!cpu_output_dir.mkdirs()){
			System.out.println("Results cpu directory already exists: " + output_dir + ". Please change the value of com.performance.wli.benchmark.name.");
			System.exit(1);		
		}
				
	    TestSuite suite = new TestSuite();
	    for (int t = first; t < args.length; t++) {
			System.out.println("Testing queries in directory: " + args[t]);
			String dirName = args[t];
			File dir = new File(dirName);
			String[] fileList = dir.list();
			// A path that is not a readable directory gives null and is reported as bogus.
			if (fileList != null) Arrays.sort(fileList);

			if (fileList != null && fileList.length > 0) {
				for (int i = 0; i < fileList.length; i++) {
					if (fileList[i].endsWith(".xq")) {
						File f = new File(dirName + '/' + fileList[i]);
						if (f.isFile()) {
							suite.addTest(new JunitTest(dirName, fileList[i]));
						}
					}
				}
			}
			else {
				System.out.println("Bogous directory: " + dirName);
			}
	    }
	    
	    TestResult result = new TestResult();

	    PrintStream oldOut = System.out;
	    PrintStream oldErr = System.err;
	    // Standard output is restored after the run so that the summary below still prints.
	    if (quiet) System.setOut(new PrintStream(new NullOutputStream()));
	    
	    Stopwatch timer = new Stopwatch().start();
	    suite.run(result);
	    timer.stop();
	    
	    if (quiet) System.setOut(oldOut);        	    
	    System.setErr(oldErr);
	    
	    System.out.println("ran " + result.runCount() + " tests, " + 
			result.failureCount() + " failures.");
	    System.out.println("Total execution time: " + timer.getElapsedTime() + "ms");
	    if (result.failureCount() > 0) {
		// Each failure is printed through its toString.
		Enumeration f = result.failures();
		while (f.hasMoreElements()) {
		    Object x = f.nextElement();
		    System.out.println("failure: " + x);
		}
	    }  

	}       

}
