/*
 * Turns an XML description into declaration text. main opens the file named by the first argument
 * through DOMUtil and chooses the output stream. It then writes one namespace declaration per
 * namespace element, a blank line, and the function, operator and collation definitions found in
 * section elements. The static doc and out fields are shared by every method, so the process
 * methods print wherever main pointed out and need main to have set it first.
 */
package com.bea.xquery.context;

import com.bea.xquery.util.DOMUtil;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MakeContextDecl 
{
  private static Document doc = null;
  private static PrintStream out = null;

  public static void main(String argv[])
  {
    doc = DOMUtil.openDocument(argv[0]);
    // The second argument, when given, names the output file. If it cannot be opened, the reason
    // goes to standard error and the process exits with status 1; otherwise output goes to
    // standard out.
    if (argv.length > 1) {
      try {
        out = new PrintStream(new FileOutputStream(argv[1]));
      } catch (FileNotFoundException e) {
        System.err.println("Could not open " + argv[1] + ": " + e);
        System.exit(1);
      }
    } else {
      out = System.out;
    }

    // generate namespace statements
    processNamespaces(doc.getElementsByTagName("namespace"));

    out.println();

    // generate function, operator and collation statements
    processSections(doc.getElementsByTagName("section"));
  }

  public static void processNamespaces(NodeList ns)
  {
    Element elem = null;
    String name = null;
    String url = null;

    for (int i = 0; i < ns.getLength(); i++) {
      elem = (Element) ns.item(i);
      name = DOMUtil.getTextOfChild(elem, "name");
      url = DOMUtil.getTextOfChild(elem, "url");
      // A namespace element with name p and url u yields the line: declare namespace p="u".
      out.println("declare namespace " + name + "=\"" + url + "\"");
    }
  }

  public static void processSections(NodeList sections)
  {
    Element elem = null;
    String elem_name = null;

    // getElementsByTagName returns sections at any depth in document order. Only each section's
    // direct child elements are examined, and other tag names produce no output.
    for(int i = 0; i < sections.getLength(); i++) {
      Element section = (Element) sections.item(i);
      NodeList subs = section.getChildNodes();
      for (int j = 0; j < subs.getLength(); j++) {
        if (subs.item(j).getNodeType() == Node.ELEMENT_NODE) {
          elem = (Element) subs.item(j);
          elem_name = elem.getTagName();
          if (elem_name.equals("function") || elem_name.equals("operator")) {
            processFunction(elem);
          } else if (elem_name.equals("collation")) {
            processCollation(elem);
          }
        }
      }
    }
  }

  public static void processFunction(Element func)
  {
    // Prints define, the location attribute, the tag (function or operator), then namespace:name
    // and the argument list. Args typed int a and string b print as (int a, string b), with the
    // comma only between entries.
    out.print("define " + func.getAttribute("location") + " " + func.getTagName());

    // name
    Element name = (Element) func.getElementsByTagName("name").item(0);
    out.print(" " + name.getAttribute("namespace") + ":" + DOMUtil.getTextOfChild(func,"name") + "(");

    // args
    NodeList args = func.getElementsByTagName("arg");
    int arg_length = args.getLength();
    for (int i = 0; i < arg_length; i++) {
      Element arg = (Element) args.item(i);
      out.print(arg.getAttribute("type") + " " + DOMUtil.getText(arg));
      if (i < (arg_length - 1)) {
        out.print(", ");
      }
    }

    out.print(")");

    // return
    String returns = DOMUtil.getTextOfChild(func,"returns");

    if (returns != null) {
      out.print(" returns " + returns);
    }

    out.println();

    NodeList features = func.getChildNodes();
    
    for(int i = 0; i < features.getLength(); i++) {
      if (features.item(i).getNodeType() == Node.ELEMENT_NODE) {
        Element feature = (Element) features.item(i);
        String feature_name = feature.getTagName();

        // skip the components we've already done
        if (feature_name.equals("name") || feature_name.equals("arg") || 
            feature_name.equals("comments") || feature_name.equals("returns")) {
          continue;
        }

        // Each remaining child element becomes one line: its tag with hyphens turned to spaces,
        // then the val attribute in quotes, or the element's text when val is empty (a missing
        // attribute reads as ""). For example <implements-operator val="x" for="t"/> prints:
        // implements operator "x" for type t.
        out.print(feature_name.replace('-',' ') + " \"");
      
        String val = feature.getAttribute("val");
        if (val.length() > 0) {
          out.print(val);
        } else {
          out.print(DOMUtil.getText(feature));
        }

        out.print("\""); 

        String fors = feature.getAttribute("for");
        if (fors.length() > 0) {
          if (feature_name.equals("implements-operator")) {
            out.print(" for type " + fors);
          } else {
            System.err.println("'for' attribute on element " + feature_name + " (should only be on implements-operator) - skipped");
          }        
        }

        out.println();
      }
    }

    // A blank line ends each function or operator block; collations get none.
    out.println();
  }

  public static void processCollation(Element col)
  {
    out.println("define collation \"" + DOMUtil.getTextOfChild(col,"url") + "\"");
    out.println("implemented by \"" + DOMUtil.getTextOfChild(col,"implemented-by") + "\"");
  }

}
