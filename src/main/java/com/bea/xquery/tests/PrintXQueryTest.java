/*
 * Command-line tool that reads an XQuery file, prepares and executes it with external variables
 * bound to empty sequences, and prints the statement rendered back as XQuery text. Argument
 * parsing, query reading and variable binding follow the same steps as the plan-drawing tool.
 * Options are parsed but none is consulted. The text goes to standard output, or to the second
 * file name when one is given.
 */
package com.bea.xquery.tests;

import com.bea.xquery.runtime.sequences.UnionAll;
import com.bea.xquery.types.XQueryType;
import com.bea.xquery.xdbc.Connection;
import com.bea.xquery.xdbc.DriverManager;
import com.bea.xquery.xdbc.PreparedStatement;
import com.bea.xquery.xdbc.iterators.TokenIterator;
import com.bea.xquery.xdbcimpl.XqueryStatement;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * This class is intended as a little main that takes a query file
 * and prints the statement back as XQuery text.
 */
public class PrintXQueryTest {
  static class Arguments {
    private Set m_options = new HashSet();
    private String m_inputFile;
    private String m_outputFile;
    
    /**
     * The first non-option argument is the input file and the second is the output file. A third
     * file name, or an option longer than one letter such as "-ab", throws an Error.
     */
    public Arguments(String[] args) {
      for (int i = 0; i < args.length; ++i) {
        String arg = args[i];
        
        if (arg.startsWith("-")) {
          if (arg.length() != 2) {
            throw new Error("illegal option \"" + arg + "\"");
          }
          m_options.add(new Character(arg.charAt(1)));
        }
        else if (m_inputFile != null) {
          if (m_outputFile != null) {
            throw new Error("too many files");
          }
          m_outputFile = arg;
        }
        else {
          m_inputFile = arg;
        }
      }
    }
    
    public String getInputFile() {
      return m_inputFile;
    }
    
    public String getOutputFile() {
      return m_outputFile;
    }
    
    public boolean hasOption(char c) {
      return m_options.contains(new Character(c));
    }
  }

  static final String readQuery(String filename) throws IOException {
    FileInputStream f = new FileInputStream(filename);
    // available() is taken as the file length and sizes the buffer; the count returned by read
    // then bounds the String.
    int fsize = f.available();
    FileReader fr = new FileReader(f.getFD());
    BufferedReader in = new BufferedReader(fr);

    char[] cbuf = new char[fsize];
    fsize = in.read(cbuf, 0, fsize);
    in.close();
    
    String sbuf = new String(cbuf, 0, fsize);
    System.err.println("query (" + filename + ") :");
    System.err.println(sbuf);
    System.err.flush();
    return sbuf;
  }

  public static final void main(String[] cmdLineArgs) {
    try {
      Arguments args = new Arguments(cmdLineArgs);
      
      String sbuf = readQuery(args.getInputFile());

      // Now create a statement
      Connection c = DriverManager.getConnection();
      PreparedStatement s = c.prepareStatement(sbuf);
      
      // bind each external variable to an empty sequence
      Set vars = s.getExternalVariableNames();
      if (!vars.isEmpty()) {
        // A union of no inputs acts as the empty sequence shared by every binding.
        TokenIterator emptySequence = new UnionAll(null, new TokenIterator[0]);

        System.err.print("external variables: ");
        Iterator it = vars.iterator();
        while (it.hasNext()) {
          String var = (String)it.next();

          System.err.print(var + " ");

          // $$dot becomes the current node, $doc a document, and every other name a node-typed
          // variable.
          if (var.equals("$doc")) {
            s.setVariableType("$doc", XQueryType.DOCUMENT);
            s.setComplex("$doc", emptySequence);
          }
          else if (var.equals("$$dot")) {
            s.setCurrentNode(emptySequence);
          }
          else {
            s.setVariableType(var, XQueryType.NODE);
            s.setComplex(var, emptySequence);
          }
        }
        System.err.println();
      }

      // The result iterator is not kept; executing comes before toXQuery, and the cast assumes the
      // driver returns an XqueryStatement.
      s.executeQuery();
      String result = ((XqueryStatement)s).toXQuery();

      if (args.getOutputFile() == null) {
        System.out.println(result);
      }
      else {
        FileWriter file = new FileWriter(args.getOutputFile());
        file.write(result);
        file.close();
      }
    }
    catch (Exception e) {
      // Only Exceptions are caught, so an Error from Arguments ends the program with its own
      // trace.
      System. err.println("jykes! " + e);
      e.printStackTrace();
    }
  }
}
