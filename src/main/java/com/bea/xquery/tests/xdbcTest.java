/*
 * Reads an XQuery from a file, runs it through an xdbc connection and prints the serialized result
 * to standard output. Unless "-q" is given, it also prints progress and first drains the result
 * iterator with next(), then closes it and opens it again for serialization. Any exception while
 * reading, preparing or running is caught and printed with its stack trace.
 */
package com.bea.xquery.tests;

import java.io.StringWriter;

class xdbcTest {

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
    com.bea.xquery.xdbc.PreparedStatement s;

    // The first argument other than "-q" names the query file, and a second such argument ends the
    // program with status -1. With no such argument, qsrc is still null when the file is opened.
    for(i=0;i<args.length;i++) {
      if(args[i].equals("-q")) quiet=true;
      else if (qsrc==null) {
        qsrc = args[i];
      } else {
	System.err.println("more than one query");
	System.exit(-1);
      }
    }
    if(!quiet) System.out.println("Testing the xdbc stuff...");

    try {
      if(!quiet) System.out.println("opening "+qsrc);
      stream=new java.io.FileInputStream(qsrc);
      // The count from available() sizes the char buffer; the query text is the characters that a
      // single read below gives.
      flen=stream.available();
      if(!quiet) System.out.println(flen+" characters to read");
      reader=new java.io.FileReader(stream.getFD());
      if(!quiet) System.out.println("encoding "+reader.getEncoding());
      buffer=new java.io.BufferedReader(reader);
      // An empty file gives a length of 0, a zero-length read returns 0, and str is then empty.
      qsrcChar = new char[flen];
      flen = buffer.read(qsrcChar,0,flen);
      buffer.close();
      str  = new String(qsrcChar, 0, flen);
      if(!quiet) {
	System.out.println("read: *"+str+"*");
	System.out.flush();
      }

      c = com.bea.xquery.xdbc.DriverManager.getConnection();

      // parses and evaluates the query
      
      s =  c.prepareStatement(str);      
      root = s.executeQuery();

      if(!quiet) {
        System.out.println("We start executing.....");
        // The body runs once, pulling tokens until next() returns null and discarding them. The
        // iterator is then closed so it can be opened again for serialization.
        for(i=0;i<1;i++) {
          root.open();
          while (root.next() != null) {
          }
          root.close();
        }
        System.out.println("finished!");
      }

      // start the serialization
      root.open();

      swrt = new StringWriter();
      serial = new com.bea.xquery.xdbc.util.Serializer(root,swrt);
      serial.process();
      root.close();

      // process the end result
      System.out.print(""+swrt.toString());
      if(!quiet) System.out.println("done.....");
    } catch ( Exception e ) {
      System.err.println("jykes! "+e);
      e.printStackTrace();
    }
  }
}
