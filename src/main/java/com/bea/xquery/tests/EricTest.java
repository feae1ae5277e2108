/*
 * Wraps an inline XML fragment as XMLData, runs the path query $this/b against it and prints the
 * result's string form; any exception is printed.
 */
package com.bea.xquery.tests;

import com.bea.xquery.trivialxdbc.XMLData;
import com.bea.xquery.trivialxdbc.XMLDataImpl;

class EricTest {
  
  public final static void main(String[] args) {

    try {
      XMLData xml = new XMLDataImpl("inlinedXML('<a><b/></a>')");
      XMLData result = xml.XQuery("$this/b");
      System.out.println("That's your result: "+result);

    } catch (Exception e) {
      System.err.println("jykes! "+e);
      e.printStackTrace();
    }
  }
}
