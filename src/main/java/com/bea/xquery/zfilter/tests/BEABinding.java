/*
 * Holds the variable bindings for one document run through the filter, and receives the filter's
 * callbacks for it. queryResults is called for each query's result: results of output queries are
 * buffered in ascending query-id order, and any other query consumes its result at once. After
 * processing, outputAllResults appends the buffered results to a file named after the binding id.
 * The driver records the id and the start and completion times on the same object, and
 * exceptionOccured prints the failing query, the stack trace and every bound entry.
 */
package com.bea.xquery.zfilter.tests;

import com.bea.xquery.xdbc.iterators.TokenIterator;
import com.bea.xquery.zfilter.Binding;
import com.bea.xquery.zfilter.ZFilterQuery;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

public class BEABinding extends HashMap implements Binding {
  
  /**
   * The timestamps and the id stay -1 until the driver sets them.
   */
  long m_startTime = -1;
  long m_completeTime = -1;
  int m_bindingId = -1;
  
  /**
   * A query result buffered until outputAllResults is called.
   */
  protected class ResultBufferEntry {
    ZFilterQuery m_query = null;
    int m_queryId = -1;
    TokenIterator m_result = null;

    /**
     * Creates a new ResultBufferEntry object.
     */
    ResultBufferEntry(ZFilterQuery query, int queryId, TokenIterator result) {
      m_query = query;
      m_queryId = queryId;
      m_result = result;
    }
  }

  /**
   * Kept sorted by ascending query id; entries with equal ids keep their arrival order, because
   * the search stops only at a strictly greater id.
   */
  LinkedList m_resultBuffer = new LinkedList();

  /**
   * Creates a new BEABinding object.
   */
  public BEABinding(Map map) {
    super(map);
  }

  public void queryResults(ZFilterQuery query, TokenIterator result) {
    if (query instanceof BEAZFilterQueryWithOutput) {
      ResultBufferEntry entry = new ResultBufferEntry(query, 
        ((BEAZFilterQuery)query).getQueryId(), result);

      int size = m_resultBuffer.size();
      int pos = 0;

      // insert result into m_resultBuffer based on query id in sorting order
      for (pos = 0; pos < size; pos++) {
        ResultBufferEntry entry2 = (ResultBufferEntry)m_resultBuffer.get(pos);

        if (entry2.m_queryId > entry.m_queryId) {
          break;
        } 
      }

      // pos equals size when no buffered id is greater, so the entry goes at the end; this covers
      // the empty buffer as well.
      if (pos == size) {
        m_resultBuffer.add(entry);
      } else {
        m_resultBuffer.add(pos, entry);
      }
    } else {
      ((BEAZFilterQuery)query).queryResults(result);
    }
  }

  public void exceptionOccured(ZFilterQuery query, Throwable t) {
    System.out.println("\nBEABinding::execeptionOccured -- query " + 
      ((BEAZFilterQuery)query).getQueryId() + " in binding " + 
      m_bindingId);
    t.printStackTrace(); 
    
    // Prints each key with its value; for the driver's bindings this is the single $doc entry.
    Iterator iter = this.keySet().iterator();
    while (iter.hasNext()) {
      String key = (String)iter.next();
      Object value = get(key);
      System.out.println(key + ": " + value);
    }
  }

  /**
   * Appends all buffered query results to the file "binding_&lt;id&gt;_result".
   */
  public void outputAllResults() {
    // For example, binding id 7 writes to "binding_7_result" in the working directory.
    String filename = "binding_" + m_bindingId + "_result";
    try {
      // Opened in append mode, so results from earlier runs with the same binding id stay in the
      // file.
      PrintWriter out = new PrintWriter(new FileOutputStream(filename, true));
      ResultBufferEntry entry = null;

      int size = m_resultBuffer.size();
      // Writes in buffer order, which is ascending query id.
      for (int i = 0; i < size; i++) {
        entry = (ResultBufferEntry)m_resultBuffer.get(i);
        ((BEAZFilterQueryWithOutput)entry.m_query).queryResults(
          out, entry.m_result);
      }
      out.close();
    } catch (IOException e) {
      // When the file cannot be opened, the trace is printed and no results are written.
      e.printStackTrace();
    }
  }
  
  public void setCompleteTime(long end) {
    m_completeTime = end;
  }
  
  public long getCompleteTime(){
    return m_completeTime;
  }

  public void setStartTime(long start) {
    m_startTime = start;
  }
  
  public long getStartTime(){
    return m_startTime;
  }
  
  public void setBindingId(int id) {
    m_bindingId = id;
  }
  
  public int getBindingId() {
    return m_bindingId;
  }
}
