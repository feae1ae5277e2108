/*
 * Runs one query file as a multi-threaded throughput benchmark inside a JUnit test. testQuery
 * reads the query text and builds a throw-away queryThread to load test.properties. It parses a
 * comma-separated list of thread counts, and for each count starts that many queryThread workers,
 * lets them loop until a shared stop flag is set, and turns their summed completion counts into
 * average response time and throughput. Each round's figures are appended as one row to a CSV file
 * under the directory named by a system property.
 */
package com.bea.xquery.benchmarks.multi;

import com.bea.xquery.tests.Stopwatch;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.StringTokenizer;

import junit.framework.TestCase;

class JunitTest extends TestCase {

	/**
	 * Thread counts per round, filled by parse_workloads; s_workloads holds how many entries are
	 * valid.
	 */
	static int[] s_array_workload = null;
	static int s_workloads;
	static int s_max_workload = 0;
	/**
	 * Overwritten from test.properties in testQuery; the value is passed to Thread.sleep, so it is
	 * taken as milliseconds.
	 */
	static int s_duration = 30;
	static int s_interval = 30;
	
	
	String dir;
	String query;
	int s_iterateNumber = 100;

	/**
	 * The JUnit test name becomes dir/query, and readQuery opens that name as a file path.
	 */
	public JunitTest(String dir, String query) {
		super(dir + '/' + query);
		this.dir = dir;
		this.query = query;
	}
	
	/**
	 * Sizes the buffer from available() and fills it with one read, cutting the string to the
	 * count actually read; on error it prints and reports through fail.
	 */
	protected String readQuery() throws Exception {
		try {
			FileInputStream f = new FileInputStream(getName());
			int fsize = f.available();
			FileReader fr = new FileReader(f.getFD());
			BufferedReader in = new BufferedReader(fr);
			char cbuf[] = new char[fsize];

			fsize = in.read(cbuf, 0, fsize);
			in.close();
			return new String(cbuf, 0, fsize);

		}
		catch (Exception e) {
			System.out.println("Exception reading query: " + getName() + "\n\t--> " + e + "\n");
			fail("Exception reading query: " + e);
			throw e;
		}
	}
	
	/**
	 * The first run stores the result as the baseline results/<query>.res, and later runs fail the
	 * test if the text differs. Every call also writes the current result to
	 * results/new/<query>.xml, so both directories are created first.
	 */
	protected void writeResult(ByteArrayOutputStream result) throws Exception
	{
		String resDirName = dir + "/" + "results";
		String resDirName1 = resDirName + "/new";
		File resDir = new File (resDirName);
		File resDir1 = new File (resDirName1);
			
		if (resDir.exists()) {
			assertTrue("something wrong with result dir", resDir.isDirectory());
		} else {
			resDir.mkdir();
			assertTrue(resDir.exists() && resDir.isDirectory());
		}
		if (!resDir1.exists()) {
			resDir1.mkdir();
			assertTrue(resDir1.exists() && resDir1.isDirectory());	
		}
		
		File f = new File(dir + "/results/" + query + ".res");
		if (!f.exists()) {
			FileWriter fw = new FileWriter(dir + "/results/" + query + ".res");
			fw.write(result.toString());
			fw.close();
		}
		else {
			FileInputStream fs = new FileInputStream(f);
			int fsize = fs.available();
			FileReader fr = new FileReader(fs.getFD());
			BufferedReader in = new BufferedReader(fr);
			char cbuf[] = new char[fsize];
			
			fsize = in.read(cbuf, 0, fsize);			
			String previous = new String(cbuf, 0, fsize);
			
			String current = result.toString(); 									
			
			// An exact character comparison, so any whitespace difference fails the test.
			if ((previous.compareTo(current) != 0)) {
				System.out.println("\t --> " + getName() + ": query result doesn't match expected\n");
				fail ("query result doesn't match expected"); 
			}						
				
		}
		FileWriter fw1 = new FileWriter(dir + "/results/new/" + query + ".xml");
		fw1.write(result.toString());
		fw1.close();		
	}
	
	public void testQuery() {
		System.out.println("Testing query: " + getName());

		try{
			String queryText = readQuery();
			
			assertTrue ("reading query", !queryText.equals(""));
			
			
			//get test properties
			System.out.println("BEFORE throw away");

			// Never started and numbered -1; it is built to load the properties, and its
			// constructor also compiles and runs the query once.
			queryThread throw_away = new queryThread(-1, 1, queryText);
			System.out.println("AFTER throw away");
			
			// Both keys must be present and numeric, or parseInt throws and the catch below turns
			// it into a test failure.
			s_duration = Integer.parseInt(throw_away.getProp().getProperty("test.duration"));
			s_interval = Integer.parseInt(throw_away.getProp().getProperty("test.sar_interval"));
			
			String workloads = throw_away.getProp().getProperty("test.workloads");
			// For example, "1,4,8" gives three rounds of 1, 4 and 8 threads.
			s_workloads = parse_workloads(workloads);
			for (int j = 0; j < s_workloads; j++){
				int n_threads = s_array_workload[j];
			
				queryThread[] p;
                p = new queryThread[n_threads];
				
				
				
				// create threads
				for (int i = 0; i < n_threads; i++) {
					System.out.println("creating thread " + i);
					// Each worker prepares and executes its own statement in its constructor, so
					// compile time falls before the stopwatch starts.
					p[i] = new queryThread(i, n_threads, queryText);
				}
				
				// Must run before the threads start: it sizes the shared arrays for this round and
				// sets every time to -1, which allDone uses to spot workers that did not finish.
				queryThread.initialize_time(n_threads);
		    
				// Clears the flag left set by the previous round; without it, workers from the
				// second round on would leave their loop at once.
				queryThread.setStartFlag();
				
				Stopwatch t = new Stopwatch().start();
				
				for (int i = 0; i < n_threads; i++) {
					System.out.println("starting thread " + i);
						p[i].start();	
					
				}					
			
				// Setting the flag and then joining every worker guarantees each has stored its
				// time and count before they are read.
				Thread.sleep(s_duration);
				queryThread.setStopFlag();
				for (int i = 0; i < n_threads; i++) p[i].join();
				assertTrue("a thread failed to run the query", queryThread.allDone());
               
		        // sumCompleted is static, so calling it through p[0] sums the counts of all
		        // workers.
		        int instances = p[0].sumCompleted();

				// 250 instances over 4 threads gives 62.5.
				double average_instances = (double) instances/n_threads;
		    
				// The stopwatch spans thread start-up, the sleep and the joins. With 250 instances
				// in 5000 ms on 4 threads, averageTime is 5000 / 62.5 = 80 ms and throughput is
				// 250 / 5000 * 1000 = 50 q/s. With no instances, averageTime becomes Infinity.
				double totalTime = t.getElapsedTime();
				double averageTime = totalTime/average_instances;
				double throughput = (double) instances / totalTime * 1000;   
				System.out.println(" RUN: " + n_threads + "Done with query: " + getName());
				System.out.println(" RUN: " + n_threads + "Completed: " + instances);
				System.out.println(" RUN: " + n_threads + "   Total overall execution time: " + totalTime + "ms");
				System.out.println(" RUN: " + n_threads + "   The average response time: " + averageTime + "ms");
				System.out.println(" RUN: " + n_threads + "   The throughput: " + throughput + "q/s");
				System.out.println();	

                //save to file
				writeToFile(query, n_threads, averageTime, instances, totalTime, throughput);
			}
			
		}
		catch (Exception e) {			
			System.out.println("Exception 4 running query: " + getName() + "\n\t--> " + e + "\n");
			fail("Exception running query: " + e);
			
		}
		
	}

	/**
	 * Overridden because the test name is a file path rather than a method name, so JUnit's
	 * reflective lookup is bypassed.
	 */
	public void runTest() {
		testQuery();
	}
	
	/**
	 * StringTokenizer skips empty tokens, so "4,,8" gives two rounds, an empty string gives zero
	 * and a non-numeric token throws NumberFormatException. s_max_workload is never reset, so it
	 * keeps the largest value across calls.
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
	 * Appends one row to <benchmark name>/<query>.csv, writing the header first if the file is
	 * new. The minimum, maximum and incomplete columns are always 0. Errors are only printed, so a
	 * failed write does not fail the test.
	 */
	public static void writeToFile(String fname, int load, double avg_time, int instances, double overall_duration, double throughput){
	    FileWriter out=null;
	    try{
	    	String s_name = System.getProperty("com.performance.wli.benchmark.name");
	    	String filename = s_name + "/" + fname + ".csv";
	    	
			if (!(new File(filename)).exists()){

			    out = new FileWriter(filename,false);
				out.write("Workload, ");
				out.write("Query, ");
				out.write("Average Response Time, ");
				out.write("Blank(minimum), ");
				out.write("Blank(maximum), ");
				out.write("Instances, ");
				out.write("Blank(incompletes), ");
				out.write("Duration, ");
				out.write("Throughput\n");
				out.close();							
			}
			
			out = new FileWriter(filename,true);

			out.write(load + ", ");
			out.write(fname + ", ");
			out.write(avg_time + ", ");
			out.write("0"+ ", ");
			out.write("0" + ", ");
			out.write(instances + ", ");
			out.write("0" + ", ");
			out.write(overall_duration + ", ");
			out.write(throughput +"\n");
		
			out.close();

		}
		catch(Exception e){
			e.printStackTrace();		
		}
	
	}
}
