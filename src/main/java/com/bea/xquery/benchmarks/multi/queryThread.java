/*
 * A worker thread that runs one prepared query over and over until a shared stop flag is set,
 * counting completions in static arrays indexed by thread number. Its constructor loads
 * test.properties, opens a connection, then prepares and executes the query and reports how long
 * that took. The driver must call initialize_time with the thread count and setStartFlag before
 * starting workers. It calls setStopFlag to end their loops, after which allDone and sumCompleted
 * read the shared arrays. Because every instance shares these static fields, rounds must not
 * overlap.
 */
package com.bea.xquery.benchmarks.multi;

import com.bea.xquery.iterators.MaterializedTokenStream;
import com.bea.xquery.tests.Stopwatch;
import com.bea.xquery.xdbc.Connection;
import com.bea.xquery.xdbc.DriverManager;
import com.bea.xquery.xdbc.PreparedStatement;
import com.bea.xquery.xdbc.iterators.TokenIterator;
import com.bea.xquery.xdbc.util.Serializer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Properties;
import java.util.StringTokenizer;

public  class queryThread extends Thread {

	/**
	 * time holds each worker's loop time in ms, or -1 until it finishes; completed holds its
	 * iteration count. Thread numbers must run from 0 to n-1 to index them.
	 */
	static double[] time;
	static int[] completed;
	static int n_threads;
	static int[] s_array_workload = null;
	static int s_workloads;
	static int s_max_workload = 0;
	
	static boolean s_verbose = false;
	
	static String s_name;
	/**
	 * Volatile so that workers spinning in run see the flag set by the driving thread.
	 */
	static volatile boolean stopFlag = false;

	
	TokenIterator root;
	Connection c;
	MaterializedTokenStream resultbuff = null;

	String[] arguments;

	Properties props;
	private static final String DEFAULT_THREADS = "4";
	


    int my_thread_number;
	/**
	 * total_threads overwrites the static n_threads shared by all instances.
	 */
	public queryThread (int n, int total_threads, String queryText){
				
		//get configuration from test.properties
		my_thread_number = n; 
		n_threads = total_threads; 		
			
		String propsFile = "test.properties";

		//defaults
		Properties defaultProps = new Properties();
		defaultProps.put("test.threads", DEFAULT_THREADS);

		// Missing keys fall back to defaultProps only for test.threads; other absent keys return
		// null.
		props = new Properties(defaultProps);
		
		if (propsFile != null) {
			FileInputStream is = null;

			try {
				is = new FileInputStream(propsFile);
				props.load(is);
			}
			catch(FileNotFoundException fnfe) {
				System.out.println("Could not find properties file: " + propsFile);
				System.exit(-1);
			}
			catch (IOException ioe) {
				System.out.println("IO Error while reading properties file.");
				System.exit(-1);
			}
		}
		else {
			System.out.println(propsFile + " not found, using default properties (" + DEFAULT_THREADS + " threads)");
		}
		
		s_name = System.getProperty("com.performance.wli.benchmark.name");

		if ("true".equals(props.getProperty("test.verbose"))){
			s_verbose = true;
		}
	 
		try{	
				
			
			c = DriverManager.getConnection();
			
			Stopwatch timer1 = new Stopwatch().start();
			PreparedStatement s = c.prepareStatement(queryText);
			// The iterator is produced once per thread here and reopened on each pass in run.
			root = s.executeQuery();
			System.out.println("Result type from type checking = " + s.getXQueryType());
			System.out.println("Result type from execution = " + root.getXQueryType());
			timer1.stop();
		
			System.out.println("   Compilation time: " + timer1.getElapsedTime() + "ms");
			
		}catch (Exception e) {			
			System.out.println("Exception3 running query: " + getName() + "\n\t--> " + e + "\n");
			// Rethrown with only the message text, which reaches testQuery's catch and fails the
			// test.
			throw new RuntimeException(e.toString());
		}		
	}
	    
	public void run(){
		
		PrintWriter pw;
		ByteArrayOutputStream result;		
		double totalTime = 1;
				
        System.out.println ("starting run for thread  " + my_thread_number );

		try{
			Stopwatch timer2 = new Stopwatch().start();
	
            // Throws unless initialize_time has already sized the array for this thread number.
            completed[my_thread_number] = 0;
            
			while (!stopFlag) {
				
				root.open();
				// Materializing forces the whole result to be produced, so each pass counts one
				// full evaluation.
				resultbuff = new MaterializedTokenStream (root, true);
				root.close();
				completed[my_thread_number] ++ ;					
			} //stop while main is still executing
			timer2.stop();
			totalTime = timer2.getElapsedTime();
			
			System.out.println ("measured time [" + my_thread_number + "] = " + totalTime);
			System.out.println ("completed[" + my_thread_number + "] = " + completed[my_thread_number]);

			// Only reached when the loop ends without an exception; otherwise time stays -1 and
			// allDone returns false.
			time[my_thread_number] = totalTime;
			

		}catch (Exception e) {
			System.out.println("Exception 1 running query: " + getName() + "\n\t--> " + e + "\n");				
		}

		try{
			root.open();
			// only thread 17 serializes the result
			if (my_thread_number == 17){
				result = new ByteArrayOutputStream();
				PrintStream out = new PrintStream(result);
				pw = new PrintWriter(out);
				Serializer serial = new Serializer(root, pw);
				serial.process();
				root.close();

				out.flush();			
			}
			else {
				root.close();
			}
				
				
		}catch (Exception e) {
			System.out.println("Exception 2 running query: " + getName() + "\n\t--> " + e + "\n");
			e.printStackTrace(System.err);				
		}			
	}//stop function run

	public Properties getProp(){
		return props;
	}   	    

		
	/**
	 * Returns false at the first worker whose time is still -1, printing each time up to that
	 * point.
	 */
	public static boolean allDone(){
		for (int i = 0; i < n_threads; i++){
			System.out.println ("time[" + i + "] = " + time[i]);
			if (time[i] < 0){
				return false ;
			}
		}
		return true ;
	}//All Done function
		
	/**
	 * Replaces the previous round's arrays with new ones of size n.
	 */
	public static void initialize_time(int n){
		System.out.println("initialize time ( " + n + " )");
		n_threads = n;
		time = new double[n];
		completed = new int[n];
		for (int i = 0; i < n; i++){
			time[i] = -1;
			completed[i]  = 0;
		}//stop loop through all threads for initialization
	}   
		
		   
    /**
     * Same parsing as JunitTest.parse_workloads, with its own static fields; s_max_workload keeps
     * the largest value across calls.
     */
    public static int parse_workloads(String p_workloads){
		StringTokenizer rounds = new StringTokenizer(p_workloads, ",");
		int round_count = rounds.countTokens();
		s_array_workload = new int[round_count];
		int x = 0;

		while (rounds.hasMoreTokens())
		{
			
			s_array_workload[x] = Integer.parseInt(rounds.nextToken());
			if (s_array_workload[x] > s_max_workload)
				s_max_workload = s_array_workload[x];
				
			x++;
		}
			
		return x;	

	}
	
	/**
	 * Sums completed[0..n_threads-1]; for example, counts 60, 62, 64 and 64 give 250.
	 */
	public static int sumCompleted(){
		int sum = 0;
		System.out.println("summing the completed  counts");
		
		for (int i = 0; i < n_threads; i++){
			sum += completed[i] ;
			System.out.println("after adding " + completed[i] + " sum is: " + sum);
							
		}
		return sum;
	}
	
	
	/**
	 * If workers start while the flag is still true from a prior round, each leaves its loop at
	 * once with zero completions.
	 */
	public static void setStartFlag(){
		stopFlag = false;
	}
	    	
    public static void setStopFlag(){
	    stopFlag = true;
	}
 	    
}
