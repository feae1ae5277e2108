/*
 * Benchmark driver for the filter. It reads queries from a file, one per line, and registers them
 * in one call. It then runs documents named outFile<i>.xml from a directory through the filter and
 * prints each document's time. Processing runs either one document at a time on the calling thread
 * or in batches spread over worker threads, depending on the clone count. Averages leave out the
 * first DOCS_BURN_IN documents. The callback mode decides which query class is created and whether
 * buffered results are written to files.
 */
package com.bea.xquery.zfilter.tests;

import com.bea.xquery.exceptions.XQRLException;
import com.bea.xquery.exceptions.XQRLSystemException;
import com.bea.xquery.iterators.MaterializedTokenStream;
import com.bea.xquery.xdbc.Connection;
import com.bea.xquery.xdbc.Statement;
import com.bea.xquery.xdbc.iterators.TokenIterator;
import com.bea.xquery.zfilter.Binding;
import com.bea.xquery.zfilter.ZFilter;
import com.bea.xquery.zfilter.ZFilterQuery;
import com.bea.xquery.zfilter.zfilterimpl.BEAZFilter;
import com.bea.xquery.zfilter.zfilterimpl.ZFilterConnection;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class TestDriver {
  String m_queryFile;
  int m_numOfQueries;
  int m_queryInterval;
  String m_docDir;
  int m_numOfDocs;
  int m_docInterval;
  ZFilter m_filter = null;
  Set m_queries = null;
  int m_numOfClones = 0;
  String m_queryCallbackMode = null;
  boolean m_sharedExec = true;

  /**
   * Documents numbered up to this value are left out of the averages.
   */
  public static final int DOCS_BURN_IN = 100;
  /**
   * Milliseconds allowed per document in each wait round of multiThreadedProc.
   */
  public static final int DOC_PROC_TIMEOUT = 1000;
  public static final boolean VERBOSE = true;

  /**
   * Binding key for the document iterator; it matches the external variable declared in the prolog
   * in start.
   */
  public static final String DOC_INPUT = "$doc";

  /**
   * Both counters start at 1 and are advanced with wraparound, so they never overflow.
   */
  int m_nextQueryId = 1;
  int m_nextBindingId = 1;

  /**
   * Creates a new TestDriver object.
   */
  public TestDriver(String queryFile, int numOfQueries, int queryInterval,
    String docDir, int numOfDocs, int docInterval) {
    m_queryFile = queryFile;
    m_numOfQueries = numOfQueries;
    m_queryInterval = queryInterval;
    m_queries = new HashSet();

    m_docDir = docDir;
    m_numOfDocs = numOfDocs;
    m_docInterval = docInterval;

    // The filter is later cast to BEAZFilter for cloning, for sharing and for its connection.
    m_filter = ZFilterConnection.getConnection();
  }

  /**
   * start reads m_queryCallbackMode, so this must be called before start.
   */
  public void setSystemParams(int numOfClones, String queryCallbackMode, boolean sharedExec) {
    m_numOfClones = numOfClones;
    m_queryCallbackMode = queryCallbackMode;
    m_sharedExec = sharedExec;

    // Cloning is enabled only when the clone count is positive.
    if(numOfClones > 0){
      System.out.println("\n\nEnable clones in ZFilter");
      ((BEAZFilter)m_filter).enableCloning();
    }
    
    // Failures while switching the mode are printed, and the run goes on.
    try {
      System.out.println("\n\nSet ZFilter to the " + (sharedExec? "shared" : "non-shared") + " mode...");
      if(sharedExec){
        ((BEAZFilter)m_filter).setSharing();
      } else {
        ((BEAZFilter)m_filter).clearSharing();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void start() throws XQRLException {
    long startTime = -1;
    long endTime = -1;

    try {
      System.out.println("\nloading prolog...");
      // Declares $doc, which each binding supplies under DOC_INPUT.
      m_filter.loadProlog("declare type document for external variable $doc");
      
      // Only an interval of 0 is accepted; any other value throws error 1001, which the catch
      // below prints, and no queries or documents are processed.
      if (this.m_queryInterval != 0) {
        throw new XQRLSystemException(1001);
      }

      // bulkload queries
      System.out.println("\nbulk-loading queries...");
      
      int count = 0;
      String line = null;
      ZFilterQuery query = null;
      startTime = System.currentTimeMillis();

      // A query path ending in ".dir" is rejected in the same way.
      if (this.m_queryFile.endsWith(".dir")) {
        throw new XQRLSystemException(1001);
      } else {
        // for single query file, we register all
        BufferedReader in = new BufferedReader(new FileReader(
              this.m_queryFile));

        // Stops at end of file or after m_numOfQueries queries; readLine runs before the count
        // check, so one extra line is read and discarded when the limit is reached.
        while (((line = in.readLine()) != null) && (count < 
            this.m_numOfQueries)) {
          line = line.trim();

          // A mode starting with "result" creates buffered output queries, "nonb" creates queries
          // that drain their results, and any other mode creates the base no-op query.
          if(m_queryCallbackMode.startsWith("result")){
            query = new BEAZFilterQueryWithOutput(line);
          } else if(m_queryCallbackMode.startsWith("nonb")){
            query = new BEAZFilterNonBooleanQuery(line);
          } else {
            query = new BEAZFilterQuery(line);
          }

          ((BEAZFilterQuery)query).setQueryId(m_nextQueryId);
          
          // The id wraps from Integer.MAX_VALUE back to 1, because MAX_VALUE % MAX_VALUE is 0;
          // otherwise it adds one, so 5 becomes 6.
          m_nextQueryId = (m_nextQueryId % Integer.MAX_VALUE) + 1;
          
          m_queries.add(query);
          
          count++;
        }
        in.close();

        // All queries are registered together after the whole file has been read.
        m_filter.setQueries(m_queries);
      }

      endTime = System.currentTimeMillis();
      System.out.println("Bulkloading " + count + " queries took " + 
        (endTime - startTime) + "ms");
        
      // process the XML documents
      System.out.println("\nprocessing documents sequentially...\n");
      // With a positive clone count, documents go through worker threads instead.
      if(m_numOfClones <= 0){
        simpleProc();
      } else {
        multiThreadedProc();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Loads, binds and processes each document on this thread. Only the filter's process call is
   * timed, and the time is added to the sum once the document number is past the burn-in.
   */
  private void simpleProc(){
    long start = -1;
    long end = -1;
    long elapsed = -1;
    String filename = null;
    BEABinding binding = null;
    Statement stmt = null;
    TokenIterator rawIterator = null;
    TokenIterator docIterator = null;
    MaterializedTokenStream matIterator = null;
    
    Connection conn = ((BEAZFilter)m_filter).getConnection();
    double sum = 0;
        
    try {
      for (int i = 1; i <= m_numOfDocs; i++) {
        // The directory string is joined directly, so it needs a trailing separator: "docs/" gives
        // "docs/outFile3.xml".
        filename = m_docDir + "outFile" + i + ".xml";
        
        stmt = conn.createStatement();
        rawIterator = stmt.executeQuery("bea-xf:generateThickNewNodeIds(document(\"" + filename + "\"))");
        rawIterator.open();
        // The raw iterator is closed as soon as the materialized stream is built, and the binding
        // reads the document through an iterator created from that stream.
        matIterator = new MaterializedTokenStream(rawIterator, true);
        rawIterator.close();
        docIterator = matIterator.createIterator();

        binding = new BEABinding(Collections.singletonMap(DOC_INPUT, docIterator));
                
        binding.setBindingId(m_nextBindingId);          
        m_nextBindingId = (m_nextBindingId % Integer.MAX_VALUE) + 1;
        
        if (VERBOSE) {
          System.out.println("processing " + filename + "...");
        }

        start = System.currentTimeMillis();
        m_filter.process(binding);
        end = System.currentTimeMillis();
        elapsed = end - start;
          
        // For example, with 150 documents only documents 101 to 150 are summed.
        if (i > DOCS_BURN_IN) {
          sum += elapsed;
        }

        // Results are written after each document, so a file holds one binding's results.
        if(m_queryCallbackMode.startsWith("result")){
          binding.outputAllResults();
        }

        if (VERBOSE) {
          System.out.println("doc " + i + ": " + "complete! Took " +
            elapsed + " ms");
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      // the average would count documents that were never processed
      return;
    }

    // Divides by the number of summed documents, 20 for 120 documents; with 100 or fewer documents
    // no average is printed.
    if(m_numOfDocs > DOCS_BURN_IN) {
      double avg = sum/(m_numOfDocs - DOCS_BURN_IN);
      System.out.println("\n\nAverage Message Processing Time =  " + avg  + " ms!");
    }
  }
  
  /**
   * Processes bindings on its own thread, one at a time.
   */
  protected class Worker implements Runnable {
    /**
     * m_lock guards m_binding and m_terminate; m_finished is volatile because the driver thread
     * reads it without the lock.
     */
    ZFilter m_filter = null;
    Binding m_binding = null;
    volatile boolean m_finished = false;
    Thread m_worker = null;
    Object m_lock = new Object();
    volatile boolean m_terminate = false;

    /**
     * Each worker gets its own filter connection, and its thread starts waiting right away.
     */
    protected Worker(){
      m_filter = ZFilterConnection.getConnection();
      m_worker = new Thread(this);
      m_worker.start();
    }
    
    /**
     * The thread holds m_lock except while it waits, so process and terminate block until any
     * binding in progress has finished.
     */
    public void run(){
      synchronized(m_lock){
        while(true){
          if(m_binding == null && !m_terminate){
            try {
              m_lock.wait();
            } catch(InterruptedException e){
              e.printStackTrace();
              Thread.currentThread().interrupt();
            }
          } else if (m_terminate) {
            return;
          } else {
            try {
              // m_finished becomes false when a binding starts and stays true after it ends until
              // the next one starts.
              m_finished = false;
              
              ((BEABinding)m_binding).setStartTime(System.currentTimeMillis());
              m_filter.process(m_binding);
              ((BEABinding)m_binding).setCompleteTime(System.currentTimeMillis());
              
              m_finished = true;
            } catch(XQRLException e){
              e.printStackTrace();
            }

            // Clearing the binding sends the loop back to waiting.
            m_binding = null;
          }
        }
      }
    }
    
    /**
     * Hands over one binding and wakes the thread; this blocks while the worker is still
     * processing an earlier binding.
     */
    protected void process(Binding binding){
      synchronized(m_lock){
        m_binding = binding;
        m_lock.notify();
      }
    }
    
    protected boolean isComplete(){
      return m_finished;
    }
    
    /**
     * Waits up to 2000 ms for the thread to exit, then interrupts it if it is still alive.
     */
    protected void terminate(){
      synchronized(m_lock){
        m_terminate = true;
        m_lock.notify();
      }

      try {
        m_worker.join(2000);
      } catch(InterruptedException e){
        Thread.currentThread().interrupt();
      }

      if(m_worker.isAlive()){
        m_worker.interrupt();
      }
    }
  }

  /**
   * Processes documents in batches of m_numOfClones, one per worker. Each batch is loaded in full
   * before any document is dispatched. The driver then sleeps for fixed timeout windows and checks
   * completion, and times are taken from the workers' start and completion stamps.
   */
  private void multiThreadedProc(){
    long startTime = -1;
    long endTime = -1;
    long elapsed = -1;
    long maxAllowed = -1;
    String filename = null;
    BEABinding binding = null;
    Statement stmt = null;
    TokenIterator rawIterator = null;
    TokenIterator docIterator = null;
    MaterializedTokenStream matIterator = null;
    
    // Gives at least one slot.
    int batchSize = (m_numOfClones > 0)? m_numOfClones : 1;
    BEABinding[] batch = new BEABinding[batchSize];
    Worker[] workers = new Worker[batchSize];

    for(int i = 0; i < batchSize; i++){
      workers[i] = new Worker();
    }

    int finish = -1;
    double sum = 0;
    ArrayList bindings = new ArrayList();
    
    Connection conn = ((BEAZFilter)m_filter).getConnection();
        
    try {
      // For example, with 10 documents and batches of 4, j runs 1, 5 and 9, giving the ranges 1–4,
      // 5–8 and 9–10.
      for(int j = 1; j <= m_numOfDocs; j = finish + 1){
        finish = j + batchSize - 1;
        
        if(finish > m_numOfDocs){
          finish = m_numOfDocs;
        }

        System.out.println("Processing documents " + j + " to " + finish + " ...");
        
        for(int k = j; k <= finish; k++){
          filename = m_docDir + "outFile" + k + ".xml";
        
          stmt = conn.createStatement();
          rawIterator = stmt.executeQuery("bea-xf:generateThickNewNodeIds(document(\"" + filename + "\"))");
          rawIterator.open();
          matIterator = new MaterializedTokenStream(rawIterator, true);
          rawIterator.close();
          docIterator = matIterator.createIterator();
  
          binding = new BEABinding(Collections.singletonMap(DOC_INPUT, docIterator));
          // Slot k - j is also the index of the worker that processes this document.
          batch[k - j] = binding;
                  
          binding.setBindingId(m_nextBindingId);
          m_nextBindingId = (m_nextBindingId % Integer.MAX_VALUE) + 1;
        }
        
        startTime = System.currentTimeMillis();
        
        for(int k = j; k <= finish; k++){
          binding = batch[k - j];

          // Only documents past the burn-in are kept for the report.
          if(k > DOCS_BURN_IN){
            bindings.add(binding);
          }
          
          workers[k - j].process(binding);

          // Spaces the dispatches by m_docInterval milliseconds.
          if(m_docInterval > 0){
            Thread.sleep(m_docInterval);
          }
        }
        
        // Batches that start before document 100 get three rounds; later batches get one.
        int waitRounds = (j < DOCS_BURN_IN)? 3 : 1; 
        
        outer:
        for(int i = 0; i < waitRounds; i++){
          // wait until the time allowed for this round has passed
          endTime = System.currentTimeMillis();
          elapsed = endTime - startTime;
          // Deadlines are measured from startTime and grow each round: a batch of 4 in round i = 1
          // gets 4 * 2 * 1000 = 8000 ms.
          maxAllowed = (finish - j + 1)*(i + 1)*DOC_PROC_TIMEOUT; 
          if(elapsed < maxAllowed){
            Thread.sleep(maxAllowed - elapsed);
          }

          // check complete status
          endTime = System.currentTimeMillis();
          // An unfinished worker in a non-final round moves to the next round. In the final round
          // the document is reported as timed out and the JVM exits with -1. Rounds are not cut
          // short, so a finished batch still sleeps through every later round's deadline.
          for(int k = j; k <= finish; k++){
            if(workers[k - j].isComplete()){
              continue;
            } else if (i < (waitRounds - 1)){
              continue outer;
            }
            
            // Elapsed time is counted from that binding's own start stamp.
            elapsed = endTime - batch[k - j].getStartTime();
            System.out.println("doc " + k + " has timeout after " + 
              elapsed + " ms!");
            System.exit(-1);
          }
        }

        if(m_queryCallbackMode.startsWith("result")){
          for(int k = j; k <= finish; k++){
            batch[k - j].outputAllResults();
          }
        }
      }
      
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      // Stops every worker when the loop ends or throws.
      for(int i = 0; i < batchSize; i++){
        workers[i].terminate();
      }
    }

    System.out.println("\n");

    int size = bindings.size();

    for(int i = 0; i < size; i++){
      binding = (BEABinding)bindings.get(i);

      elapsed = binding.getCompleteTime() - binding.getStartTime();
      // Entries are numbered from DOCS_BURN_IN + 1 in dispatch order.
      System.out.println("doc " + (i + 1 + DOCS_BURN_IN) + ": complete! Took " + 
        elapsed + " ms");

      sum += elapsed;
    }
   
    if(size > 0) {
      System.out.println("\nAverage Message Processing Time =  " + sum/size  + " ms!");
    }
  }

  /**
   * Prints to standard error and exits with status 1.
   */
  public static void usage() {
    System.err.println(
      "Usage: TestDriver <query-file> <#queries> <query_arrive_inteval> <document_directory> <#documents> <document_arrive_interval> [<#threads>]");
    System.exit(1);
  }

  /**
   * main method
   *
   * @param args command line arguments, see usage()
   */
  public static void main(String[] args) {
    if (args.length < 6) {
      usage();
    }

    int numOfQueries = 0;
    int queryInterval = 0;
    int numOfDocs = 0;
    int docInterval = 0;
    int numOfClones = 0;
    String queryCallbackMode = "performance";
    boolean share = false;
    
    try {
      numOfQueries = Integer.parseInt(args[1]);
      queryInterval = Integer.parseInt(args[2]);
      numOfDocs = Integer.parseInt(args[4]);
      docInterval = Integer.parseInt(args[5]);

      if(args.length >= 7){
        numOfClones = Integer.parseInt(args[6]);
      }
    } catch (NumberFormatException e) {
      usage();
    }

    if(args.length >= 8){
      // Any other mode string keeps "performance", which creates base no-op queries.
      if(args[7].startsWith("result") || args[7].startsWith("nonb")){
        queryCallbackMode = args[7];
      }
      
      // Sharing is switched on only when exactly nine arguments are given and the ninth starts
      // with "share".
      if((args.length == 9) && args[8].startsWith("share")){
        share = true;
      }
    }
    
    TestDriver test = new TestDriver(args[0], numOfQueries, queryInterval,
        args[3], numOfDocs, docInterval);
    
    test.setSystemParams(numOfClones, queryCallbackMode, share);

    try {
      test.start();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
