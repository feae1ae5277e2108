/*
 * Queries the book elements of a sample bibliography, narrows them to the first one and prints its
 * author and publisher values, reporting any exception without rethrowing it.
 */
package com.bea.xquery.tests;

import com.bea.xquery.trivialxdbc.XMLData;
import com.bea.xquery.trivialxdbc.XMLDataImpl;

class TrivialTest {
  public static final void main(String[] args) {
    try {

      XMLData books  = new XMLDataImpl("document('tests/test1/data/bib.xml')/bib/book");
      // Positions are 1-based, so [1] picks the first book.
      XMLData firstBook = books.XQuery("$this[1]");
      String author     = firstBook.XQuery("data($this/author)").toString();
      String publisher  = firstBook.XQuery("data($this/publisher)").toString();
      System.out.println("The author of the first book is " + author +
                         " and it's publisher is " + publisher);

    } catch (Exception e) {
      System.err.println("jykes! " + e);
      e.printStackTrace();
    }
  }
}
