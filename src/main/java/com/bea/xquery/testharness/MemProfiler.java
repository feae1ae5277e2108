/*
 * Runs one XQuery test a hundred times over a single shared connection. After each run it requests
 * garbage collection and pauses five seconds, so memory use can be watched between iterations. The
 * test result is not inspected, and any exception ends the loop.
 */
package com.bea.xquery.testharness;

import com.bea.xquery.xdbc.Connection;
import com.bea.xquery.xdbc.DriverManager;

import junit.framework.Test;
import junit.framework.TestResult;

public class MemProfiler
{
	/**
	 * Run a single test repeatedly to test for memory leaks.
	 */
    public static void main(String [] args)
    {
		try
		{

			Connection connection = DriverManager.getConnection();
			XQueryTest.setConnection(connection);

			for ( int i = 0; i < 100; i++ )
			{
				System.out.println("Test iteration " + Integer.toString(i));
			
				// A fresh test object each iteration leaves the previous one free to be collected.
				Test t = new XQueryTest( "my-test",
										 "My test",
										 "tests/test0v/queries/Q00.xq",
										 "tests/test0v/queries/results/Q00.xq.res",
										 false
				);

				TestResult myresult = new TestResult();
				t.run( myresult );

				System.out.println("Requesting GC");

				System.gc();

				System.out.println("Pausing 5 seconds");

				Thread.sleep(5000);

			}


		}
		catch ( Exception e )
		{
			System.err.println( "Fudge: " + e.toString() );
			e.printStackTrace();
		}
	}

}
