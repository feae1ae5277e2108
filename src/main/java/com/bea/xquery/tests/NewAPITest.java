/*
 * Exercises shared prologue contexts. createParentContext loads a prologue file into a connection
 * and publishes it under parentName; initPrecompiledQuery then opens a connection from that name,
 * prepares the query, binds $var and executes it. cloneAndRun returns a copy of the given
 * statement.
 */
package com.bea.xquery.tests;

import com.bea.xquery.xdbc.Connection;
import com.bea.xquery.xdbc.DriverManager;
import com.bea.xquery.xdbc.PreparedStatement;

class NewAPITest {
  Connection theParent;
  String parentName = "http://www.bea.com/parent.ctx";
  
  void createParentContext(String prologueFile) throws Exception {
    String prologue = TestUtils.readQuery(prologueFile);
    theParent = DriverManager.getConnection();
    theParent.loadPrologue(prologue);

    // publish the context under parentName so child connections can be created from it
    DriverManager.publish(parentName, theParent);
  }
  
  PreparedStatement initPrecompiledQuery(String query) throws Exception {
    // Looks the context up by parentName, so createParentContext must have run first.
    Connection c = DriverManager.getConnection(parentName, true);
    PreparedStatement s = c.prepareStatement(query);
    s.setBoolean("$var", true);
    s.executeQuery();
    return s; 
  }
  
  PreparedStatement cloneAndRun(PreparedStatement s) throws Exception {
    return s.cloneStatement();
  }

}
