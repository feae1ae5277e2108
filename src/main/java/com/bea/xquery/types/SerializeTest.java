/*
 * A command-line check that types survive Java serialization. Each test writes one object to a
 * shared temporary file, reads it back and prints "name: ok" or "name: error". Tests 1 to 3 also
 * require the object read back to be the very same instance (==), so deserialization must resolve
 * to canonical objects; tests 4 and 5 require only equals. The tests run in sequence, each
 * overwriting the same file.
 */
package com.bea.xquery.types;

import com.bea.xquery.exceptions.XQRLSystemException;
import com.bea.xquery.tokens.TokenFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

public class SerializeTest
{

  public static void main(String args[])
    throws ClassNotFoundException,
	   FileNotFoundException,
	   IOException,
	   XQRLSystemException
  {
    // Each test overwrites the file before reading it, so the order does not affect the results.
    test1();
    test2();
    test3();
    test4();
    test5();
  } // main

  /**
   * Shared by all tests and removed at JVM exit by the static block.
   */
  private static File file = new File("/tmp/xquery.types");

  /**
   * Reports without throwing, so a failing check does not stop the later tests.
   */
  private static void test(String name, boolean result)
  {
    System.out.println(name + ": " + (result? "ok" : "error"));
  } // test

  private static void test1()
    throws FileNotFoundException,
	   IOException,
	   ClassNotFoundException
  {
    {
      FileOutputStream out = new FileOutputStream(file);
      ObjectOutput     oo  = new ObjectOutputStream(out);

      oo.writeObject(XQuerySimpleType.DECIMAL);
      // The object stream itself is never closed, so flush pushes its buffered bytes to the file
      // before the file stream is closed.
      oo.flush();
      out.close();
    }

    {
      FileInputStream  in       = new FileInputStream(file);
      ObjectInputStream oi      = new ObjectInputStream(in);
      XQuerySimpleType  decimal = (XQuerySimpleType)oi.readObject();
      in.close();
      test("1a", decimal.toString().equals("decimal"));
      // This passes only if reading DECIMAL back yields the existing constant, not a new object.
      test("1b", decimal == XQuerySimpleType.DECIMAL);
    }
  } // test1

  private static void test2()
    throws FileNotFoundException,
	   IOException,
	   ClassNotFoundException
  {
    {
      FileOutputStream  out = new FileOutputStream(file);
      ObjectOutput      oo  = new ObjectOutputStream(out);

      oo.writeObject(XQuerySimpleType.INTEGER);
      oo.flush();
      out.close();
    }

    {
      FileInputStream    in       = new FileInputStream(file);
      ObjectInputStream  oi       = new ObjectInputStream(in);
      XQuerySimpleType   integer  = (XQuerySimpleType)oi.readObject();
      in.close();

      test("2a", integer.toString().equals("integer"));
      test("2b", integer == XQuerySimpleType.INTEGER);
    }
  } // test2

  private static void test3()
    throws FileNotFoundException,
	   IOException,
	   ClassNotFoundException,
	   XQRLSystemException
  {
    // A named type built at run time, so the identity check below depends on named types resolving
    // to a canonical instance when read.
    XQuerySimpleNamedType  t = XQuerySimpleNamedType.of(XQuerySimpleType.INTEGER,
							TokenFactory.createQName("pageCount"));

    {
      FileOutputStream  out = new FileOutputStream(file);
      ObjectOutput      oo  = new ObjectOutputStream(out);
      oo.writeObject(t);
      oo.flush();
      out.close();
    }

    {
      FileInputStream  in = new FileInputStream(file);
      ObjectInputStream oi = new ObjectInputStream(in);
      XQuerySimpleNamedType  u = (XQuerySimpleNamedType)oi.readObject();
      in.close();
      test("3a", u.toString().equals("pageCount"));
      // Compares identity with the instance created before writing, not merely equal contents.
      test("3b", u == t);
    }
  } // test3

  private static void test4()
    throws FileNotFoundException,
	   IOException,
	   ClassNotFoundException
  {
    XQueryType  t = XQueryType.INTEGER;

    {
      FileOutputStream  out = new FileOutputStream(file);
      ObjectOutput      oo  = new ObjectOutputStream(out);
      oo.writeObject(t);
      oo.flush();
      out.close();
    }

    {
      FileInputStream  in = new FileInputStream(file);
      ObjectInputStream oi = new ObjectInputStream(in);
      XQueryType        u  = (XQueryType)oi.readObject();
      in.close();

      // Only equality is checked here, so a distinct but equal copy counts as ok.
      test("4 ", u.equals(t));
    }
  } // test4

  private static void test5()
    throws FileNotFoundException,
	   IOException,
	   ClassNotFoundException
  {
    // A nested tree, a star over an alternation of INTEGER and STRING, so the round trip exercises
    // serialization of composite node structures.
    XQueryType t = XQueryType.of(XQueryTypeStarNode.of(XQueryTypeAltNode.of(XQueryTypeNode.INTEGER,
									    XQueryTypeNode.STRING)));
    {
      FileOutputStream  out = new FileOutputStream(file);
      ObjectOutput      oo  = new ObjectOutputStream(out);
      oo.writeObject(t);
      oo.flush();
      out.close();
    }

    {
      FileInputStream    in = new FileInputStream(file);
      ObjectInputStream  oi = new ObjectInputStream(in);
      XQueryType         u  = (XQueryType)oi.readObject();
      in.close();
      test("5 ", u.equals(t));
    }
  } // test5

  static {
    // Registered when the class loads, so the temporary file is removed even though every test
    // reuses it.
    file.deleteOnExit();
  } // static
} // SerializeTest
