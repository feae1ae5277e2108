package com.bea.xquery.util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSOutput;
import org.w3c.dom.ls.LSParser;
import org.w3c.dom.ls.LSSerializer;

import java.io.File;

public class DOMUtil {
    /**
     * Created on first use and then shared by every caller. There is no synchronization, so
     * concurrent first calls may each build one.
     */
    private static DocumentBuilder builder = null;

    private static DOMImplementation getDomImpl() {
        // Create a DocumentBuilderFactory bound to a specific implementation,
        // obtain a DocumentBuilder, and get its DOMImplementation.  If the
        // DocumentBuilder creation fails, there's not much we can do, so
        // print the stack trace and force exit.

        if (builder == null) {
            DocumentBuilderFactory factory =
                    DocumentBuilderFactory.newDefaultInstance();
            factory.setNamespaceAware(true);
            try {
                builder = factory.newDocumentBuilder();
            } catch (ParserConfigurationException e) {
                System.err.println("JAXP misconfiguration: Exception creating " +
                        "DocumentBuilder");
                e.printStackTrace();
                // Ends the whole JVM, so callers never receive an exception for a misconfigured
                // parser.
                System.exit(1);
            }
        }

        DOMImplementation domimpl = builder.getDOMImplementation();
        return domimpl;
    }

    /**
     * The cast throws ClassCastException if the implementation lacks DOM Load/Store support.
     */
    private static DOMImplementationLS getDomImplLS() {
        // Once we have a DOMImplementation, the only way to access its methods
        // is to cast it to DOMImplementationLS
        return (DOMImplementationLS) getDomImpl();
    }

    public static void writeDocument(Document doc, String filename)
            throws IOException {
        // Uses the DOM 3.0 Load/Store specification.

        DOMImplementationLS domimplls = getDomImplLS();
        LSSerializer writer = domimplls.createLSSerializer();
        // A text node made from a null string is written as an empty one.
        fillNullText(doc);
        // FileOutputStream replaces any existing file of that name.
        OutputStream os = new FileOutputStream(filename);
        LSOutput output = domimplls.createLSOutput();
        output.setByteStream(os);
        try {
            writer.write(doc, output);
        } finally {
            os.close();
        }
    }

    private static void fillNullText(Node node) {
        if (node.getNodeType() == Node.TEXT_NODE && node.getNodeValue() == null) {
            node.setNodeValue("");
        }
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            fillNullText(child);
        }
    }

    public static Document openDocument(String filename) {
        // Uses the DOM 3.0 Load/Store specification.
        // No file, or a file that is not there, gives no document.
        if (filename == null || !new File(filename).exists()) {
            return null;
        }

        DOMImplementationLS domimplls = getDomImplLS();
        LSParser builder = domimplls.createLSParser(
                DOMImplementationLS.MODE_SYNCHRONOUS, null);
        // parseURI takes a URI, so the filename is resolved as a URI reference.
        Document doc = builder.parseURI(filename);
        return doc;
    }

    public static Document newDocument(String namespace, String root_node) {
        // This method creates an empty DOM Document

        DOMImplementation domimpl = getDomImpl();
        return domimpl.createDocument(namespace, root_node, null);
    }

    public static String getText(Element element) throws DOMException {
        // Return the value of the first text child node of element.

        NodeList list = element.getChildNodes();
        int list_length = list.getLength();
        for (int i = 0; i < list_length; i++) {
            Node child = list.item(i);
            if (child.getNodeType() == Node.TEXT_NODE) {
                // Only the first text node is returned. Text split across several nodes, or held
                // in CDATA sections, is not joined.
                return child.getNodeValue();
            }
        }
        // If there was no text node, fall through to return null.
        return null;
    }

    public static String getTextOfChild(Element element, String namespace, String name)
            throws DOMException {
        // Return the text of the first descendant element with the given
        // namespace and name, or null if there is no such element or it has
        // no text node.

        NodeList list = element.getElementsByTagNameNS(namespace, name);
        if (list.getLength() == 0) {
            return null;
        }
        // getElementsByTagNameNS searches all descendants in document order, so a nested match can
        // be returned even when it is not a direct child.
        return getText((Element) list.item(0));
    }

    public static String getTextOfChild(Element element, String name)
            throws DOMException {
        // A null namespace matches only elements that have no namespace.
        return getTextOfChild(element, null, name);
    }
}
