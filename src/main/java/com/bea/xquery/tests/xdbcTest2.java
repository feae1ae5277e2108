/*
 * Runs an XQuery read from the file named by the first argument against a document named by the
 * second, and prints the serialized result. The document is loaded through a document() query and
 * its tokens are buffered in a MaterializedTokenStream. An iterator over that buffer is bound to
 * $doc as a node before the main query is prepared and run. The result is drained once and then
 * opened again for serialization. quiet is never set, so progress lines always print.
 */
package com.bea.xquery.tests;

import java.io.StringWriter;

class xdbcTest2 {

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

    // There is no option parsing here: args[0] is the query file, and args[1], used below, is the
    // document path.
    qsrc = args[0];

    if(!quiet) System.out.println("Testing the xdbc stuff...");

    try {
      if(!quiet) System.out.println("opening "+qsrc);
      stream=new java.io.FileInputStream(qsrc);
      flen=stream.available();
      if(!quiet) System.out.println(flen+" characters to read");
      reader=new java.io.FileReader(stream.getFD());
      if(!quiet) System.out.println("encoding "+reader.getEncoding());
      buffer=new java.io.BufferedReader(reader);
      qsrcChar = new char[flen];
      flen = buffer.read(qsrcChar,0,flen);
      buffer.close();
      str  = new String(qsrcChar, 0, flen);
      if(!quiet) {
	System.out.println("read: *"+str+"*");
	System.out.flush();
      }

      // With args[1] as data/a.xml the text is document('data/a.xml'), a separate query whose
      // result is the loaded document.
      String dtQry = "document('"+args[1]+"')";

      c = com.bea.xquery.xdbc.DriverManager.getConnection();
      
      ds = c.prepareStatement(dtQry);
      doc = ds.executeQuery();
      // The document iterator is opened before the buffer is built from it. $doc is bound to the
      // buffer's iterator, not to the document iterator itself.
      doc.open();
      buf =
	new com.bea.xquery.iterators.
	  MaterializedTokenStream(doc, true);
      doc = buf.createIterator();

      // parses and evaluates the query
      
      s =  c.prepareStatement(str); 
      // The type is set before the iterator is bound, both under $doc, the name the query text has
      // to use for the document.
      s.setVariableType("$doc", com.bea.xquery.types.XQueryType.NODE);
      s.setComplex("$doc", doc);
      root = s.executeQuery();

      if(!quiet) {
        System.out.println("We start executing.....");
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
