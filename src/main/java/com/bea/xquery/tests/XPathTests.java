/*
 * Times fifteen child and descendant path queries over one employee document that is materialized
 * once and bound as $a to every query. Each plan runs 100 untimed warm-up passes and then 1000
 * timed passes, and the elapsed time is printed per query.
 */
package com.bea.xquery.tests;

import com.bea.xquery.iterators.MaterializedTokenStream;
import com.bea.xquery.types.XQueryType;
import com.bea.xquery.xdbc.Connection;
import com.bea.xquery.xdbc.DriverManager;
import com.bea.xquery.xdbc.PreparedStatement;
import com.bea.xquery.xdbc.iterators.TokenIterator;

class XPathTests {
  static String queries[] = {
    "$a/emps",
    "$a/emps/emp",
    "$a/emps/emp/name",
    "$a/emps/emp/dept",
    "$a//emps",
    "$a//emp",
    "$a//name",
    "$a//dept",
    "$a/emps//name",
    "$a/emps//dept",
    "$a/emps/emp//name",
    "$a/emps/emp//dept",
    "$a//emps//emp",
    "$a//emps//emp//name",
    "$a/emps//emp//dept",
  };

  static String inputFile = "tests/XPathBench/data/emps.xml";

  public static final void main(String[] args) {
    try {

      Connection c = DriverManager.getConnection();
      PreparedStatement ds   =
        c.prepareStatement("document('tests/XPathBench/data/emps.xml')");

      // materialize the document once so every query runs over the same buffer
      TokenIterator doc = ds.executeQuery();
      doc.open();
      MaterializedTokenStream buf = new MaterializedTokenStream(doc,true);
      doc = buf.createIterator();

      Stopwatch timer = new Stopwatch();
      for (int i=0;i<queries.length; i++) {
        PreparedStatement q = c.prepareStatement(queries[i]);
        q.setVariableType("$a",XQueryType.DOCUMENT);
        // Every query receives the same doc object as $a.
        q.setComplex     ("$a",doc);
        TokenIterator res = q.executeQuery();
        System.out.print("\nquery " + i + " (" + queries[i] + ")" + ": ");
        // Draining the result with next until null forces full evaluation; these runs are not
        // timed.
        for (int j=0; j<100; j++) {
          res.open();
          while (res.next() != null);
          res.close();
        }
        timer.start();
        for (int j=0; j<1000; j++) {
          res.open();
          while (res.next() != null);
          res.close();
        }
        timer.stop();
        // The printed figure covers all 1000 passes, not one.
        System.out.print(timer.getElapsedTime() + "ms x 1000 iterations");
      }
      System.out.println("\ndone!");
    } catch (Exception e) {
      System.err.println("jykes! " + e);
      e.printStackTrace();
    }
  }
}
