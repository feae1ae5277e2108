/*
 * Follows the same flow as the two-argument driver that prints progress, but prints nothing
 * besides the outcome. The query file in args[0] is run with the document from args[1], which is
 * buffered and bound to $doc. Only the serialized result, or an error with its stack trace, is
 * printed.
 */
package com.bea.xquery.tests;

import java.io.StringWriter;

class xdbcTest3 {

  public static final void main( String[] args ) {

    java.io.FileReader           reader;
    java.io.FileInputStream      stream;
    java.io.BufferedReader       buffer;
    java.io.StringWriter         swrt;
   
    boolean                      quiet = false;
    char[]                       qsrcChar;
    String                       qsrc=null, str;
    int                          i,flen;
    com.bea.xquery.xdbc.util.Serializer  serial;
    com.bea.xquery.xdbc.iterators.TokenIterator     root;
    com.bea.xquery.xdbc.Connection c;
    com.bea.xquery.iterators.MaterializedTokenStream buf;
    com.bea.xquery.xdbc.PreparedStatement s, ds;
    com.bea.xquery.xdbc.iterators.TokenIterator     doc;

    // args[0] is read outside the try block, so a missing argument ends the program with an
    // uncaught exception rather than the "jykes!" message.
    qsrc = args[0];


    try {
      stream=new java.io.FileInputStream(qsrc);
      flen=stream.available();
      reader=new java.io.FileReader(stream.getFD());
      buffer=new java.io.BufferedReader(reader);
      qsrcChar = new char[flen];
      flen = buffer.read(qsrcChar,0,flen);
      buffer.close();
      str  = new String(qsrcChar, 0, flen);

      String dtQry = "document('"+args[1]+"')";

      c = com.bea.xquery.xdbc.DriverManager.getConnection();
      
      ds = c.prepareStatement(dtQry);
      doc = ds.executeQuery();
      doc.open();
      buf =
	new com.bea.xquery.iterators.
	  MaterializedTokenStream(doc, true);
      doc = buf.createIterator();

      s =  c.prepareStatement(str); 
      s.setVariableType("$doc", com.bea.xquery.types.XQueryType.NODE);
      s.setComplex("$doc", doc);
      root = s.executeQuery();

      // quiet stays false, so this drain pass always runs; it reads the whole result once and
      // closes it before serialization opens it again.
      if(!quiet) {
        for(i=0;i<1;i++) {
          root.open();
          while (root.next() != null) {
          }
          root.close();
        }
      }

      // The serializer writes the whole result into swrt, which is printed after root is closed,
      // with no trailing newline.
      root.open();

      swrt = new StringWriter();
      serial = new com.bea.xquery.xdbc.util.Serializer(root,swrt);
      serial.process();
      root.close();

      System.out.print(""+swrt.toString());
    } catch ( Exception e ) {
      System.err.println("jykes! "+e);
      e.printStackTrace();
    }
  }
}
