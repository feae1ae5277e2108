/*
 * Evaluates the query $a + $b with $a bound to 10 and $b to 15, then prints the query's static
 * type and the first token that the result iterator yields.
 */
package com.bea.xquery.tests;

import com.bea.xquery.tokens.Token;
import com.bea.xquery.types.XQueryType;
import com.bea.xquery.xdbc.Connection;
import com.bea.xquery.xdbc.DriverManager;
import com.bea.xquery.xdbc.PreparedStatement;
import com.bea.xquery.xdbc.iterators.TokenIterator;

public class ChrisBug3 {
 public static void main(String args[]) {
     try {
         Connection conn = DriverManager.getConnection();
         PreparedStatement stmt = conn.prepareStatement(
             "$a + $b");
         stmt.setInteger("$a", 10);
         stmt.setInteger("$b", 15);
         TokenIterator root = stmt.executeQuery();

         root.open(); 
         // The static type is requested only after the result iterator has been opened, so this
         // exercises getXQueryType on a statement that is already executing.
         XQueryType type = stmt.getXQueryType();  
         System.out.println(
             "Type of query is: " + type);
         Token next = root.next();
         System.out.println(
             "And read a token: " + next);
         root.close();
     } catch (Exception e) {
         e.printStackTrace();
     }
 }
}
