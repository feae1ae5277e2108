/*
 * Builds an element type whose name test matches "a" and whose content is ANYTYPE. It prints
 * success or failure depending on whether that type is a subtype of ANYTYPE, and prints a short
 * message on any exception.
 */
package com.bea.xquery.tests;

import com.bea.xquery.compiler.NameTest;
import com.bea.xquery.tokens.TokenFactory;
import com.bea.xquery.types.XQueryType;
import com.bea.xquery.types.XQueryTypeElementNode;
import com.bea.xquery.types.XQueryTypeReference;

class IsSubtypeOfTest {
  
  public final static void 
  main (String[] args) {
    try {
      NameTest nametest = new NameTest (TokenFactory.createQName ("a"));
      XQueryTypeReference content = XQueryTypeReference.of (XQueryType.ANYTYPE);      
      XQueryType elementType = XQueryType.of (XQueryTypeElementNode.of (nametest, false, false, content, null));
      if (elementType.isSubtypeOf(XQueryType.ANYTYPE)) {
        System.out.println("success!");
      } else {
        System.out.println("failure!");
      }
    } catch (Exception e) {
      System.out.println("yieaks.");
    }
  }
}
