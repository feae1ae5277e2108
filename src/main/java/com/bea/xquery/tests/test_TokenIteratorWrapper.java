/*
 * Tests that a TokenSource bound to an XQuery variable comes back as the items of a query. Each
 * test builds a source and passes it to executeFor, which prepares the fixed query over $list,
 * binds the source, runs it and serializes the result into a string. The test then compares that
 * string with the expected text. A failing source is expected to reach the caller as an exception
 * whose text names the wrapping iterator and the source's own error.
 */
package com.bea.xquery.tests;

import com.bea.xquery.testharness.HarnessTestCase;
import com.bea.xquery.types.XQueryType;
import com.bea.xquery.xdbc.Connection;
import com.bea.xquery.xdbc.DriverManager;
import com.bea.xquery.xdbc.PreparedStatement;
import com.bea.xquery.xdbc.iterators.TokenIterator;
import com.bea.xquery.xdbc.iterators.TokenSource;
import com.bea.xquery.xdbc.util.Serializer;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

public class test_TokenIteratorWrapper extends HarnessTestCase
{
  /**
   * The query returns every item of $list unchanged, so the serialized result shows exactly what
   * the bound source yields, with items separated by spaces as in "1 2 3".
   */
  private String m_query = "for $i in $list return $i";

  public test_TokenIteratorWrapper(String name)
  {
    super(name);
  }

  public void testSimple1() throws Exception
  {
    int[] intArray = new int[] { 1, 2, 3 };
    String expResult = "1 2 3";
    String actResult = executeFor(new IntArraySource(intArray));
    assertEquals(actResult, expResult);
  }

  public void testSimple2() throws Exception
  {
    List list = new ArrayList(5);
    list.add("a");
    list.add("b");
    list.add("c");
    // The null entry comes before "e", and the expected text "a b c" has no "e", so the source's
    // items are expected to end at the null.
    list.add(null);
    list.add("e");
    String expResult = "a b c";
    String actResult = executeFor(new ListSource(list));
    assertEquals(actResult, expResult);
  }
  public void testError() throws Exception
  {
    String expError = "com.bea.xquery.exceptions.XQRLUserException: In operator UNKNOWN of class com.bea.xquery.iterators.TokenSourceWrapperIterator: Error in TokenSource com.bea.xquery.tests.IntArraySource: java.lang.NullPointerException";
    String actError;

    try
    {
      // A null array is expected to fail inside the source; if executeFor returned normally,
      // actError would hold serialized text and the comparison would fail.
      actError = executeFor(new IntArraySource(null));
    }
    catch(Exception ex)
    {
      actError = ex.toString();
    }
    assertEquals(actError, expError);
  }

  //===========================================================================
  // helpers
  private String executeFor(TokenSource inSource) throws Exception
  {
              Connection             c;
              PreparedStatement      s;
              TokenIterator          root;

              StringWriter           swrt;
              Serializer             serial;

        c = DriverManager.getConnection();
        s =  c.prepareStatement(m_query);
        // The variable is typed before the source is bound to it, both under the name used in
        // m_query.
        s.setVariableType("$list", XQueryType.ANYTYPE);
        s.setComplex("$list",inSource);
        root = s.executeQuery();
        // The iterator is opened before the serializer reads it and closed once the whole result
        // has been written, or once the serializer has failed.
        root.open();
        
        swrt = new StringWriter();
        serial = new Serializer(root, swrt);
        try
        {
          serial.process();
        }
        finally
        {
          root.close();
        }

        return swrt.toString();
    }

  /**
   * Runs the three tests in order outside the harness; an exception from any of them skips the
   * rest and the "ok" line.
   */
  public static void main(String[] args)
  {
    try
    {
      test_TokenIteratorWrapper test = new test_TokenIteratorWrapper("");
      test.testSimple1();
      test.testSimple2();
      test.testError();
      System.out.println("ok");
    }
    catch (Exception ex)
    {
      ex.printStackTrace(System.err);
    }

  }
}
