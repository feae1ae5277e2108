/*
 * Parses the document into an in-memory TokenBuffer the first time init() runs, then serves the
 * tokens from that buffer by index. The SAX Handler turns callbacks into tokens in document order.
 * Character data is gathered and only written as one TEXT token when the next structural event
 * arrives. An XQRLException raised while building a token is wrapped in a SAXException so it can
 * pass through the SAX parser, and parse() unwraps it again.
 */
package com.bea.xquery.parsers;

import com.bea.xquery.exceptions.XQRLException;
import com.bea.xquery.exceptions.XQRLUserException;
import com.bea.xquery.iterators.GenericIterator;
import com.bea.xquery.runtime.util.TokenBuffer;
import com.bea.xquery.tokens.QNameToken;
import com.bea.xquery.tokens.Token;
import com.bea.xquery.tokens.TokenFactory;
import com.bea.xquery.xdbc.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.ext.DefaultHandler2;

/**
 * An XML document as a token stream: BEGIN_DOCUMENT, then per element BEGIN_ELEMENT, its
 * NAMESPACE tokens, its attributes as BEGIN_ATTRIBUTE value END_ATTRIBUTE, its content
 * (TEXT, COMMENT, PI, elements) and END_ELEMENT; at last END_DOCUMENT. The document is parsed
 * by the JDK's SAX parser when the iterator is first opened; every later open() gives the
 * same tokens again.
 */
public class Parser extends GenericIterator
{
  public static Parser createParser(Reader reader, Context context)
  {
    return createParser(reader, context, null);
  }

  /**
   * baseURI, if not null, is the document's base URI and resolves its relative references.
   */
  public static Parser createParser(Reader reader, Context context, String baseURI)
  {
    return new Parser(context, new InputSource(reader), baseURI);
  }

  /**
   * The encoding is taken from the document itself.
   */
  public static Parser createParser(InputStream in, Context context, String baseURI)
  {
    return new Parser(context, new InputSource(in), baseURI);
  }

  private Parser(Context context, InputSource input, String baseURI)
  {
    super(context, null);
    m_input = input;
    // The system id lets the SAX parser resolve relative references, such as external entities,
    // against the base URI; a null baseURI leaves none set.
    m_input.setSystemId(baseURI);
    m_baseURI = baseURI;
  }

  protected void init() throws XQRLException
  {
    // The parse runs only while m_tokens is null, so after one successful parse each later open()
    // just rewinds to the first buffered token.
    if (m_tokens == null) parse();
    m_pos = 0;
  }

  protected Token fetchNext()
  {
    // m_tokens is set here because init() has completed; the index runs from zero up to the
    // buffer's size, and after the last token each call returns null.
    return m_pos < m_tokens.size() ? m_tokens.get(m_pos++) : null;
  }

  private void parse() throws XQRLException
  {
    // Error messages name the document by its base URI, or "input" when there is none.
    String name = m_baseURI == null ? "input" : m_baseURI;
    try {
      // newDefaultInstance takes the JDK's built-in SAX implementation and ignores any configured
      // provider.
      SAXParserFactory factory = SAXParserFactory.newDefaultInstance();
      // Namespace awareness makes startElement receive a URI and local name, and makes
      // startPrefixMapping get called for each declaration.
      factory.setNamespaceAware(true);
      SAXParser parser = factory.newSAXParser();
      Handler handler = new Handler();
      // DefaultHandler2 is also a LexicalHandler; without this property comment, startDTD and
      // endDTD would never be called.
      parser.setProperty("http://xml.org/sax/properties/lexical-handler", handler);
      parser.parse(m_input, handler);
      // The tokens are kept only once the whole document has parsed, so a failed parse leaves
      // m_tokens null.
      m_tokens = handler.m_buffer;
    } catch (SAXParseException e) {
      // SAXParseException is a subclass of SAXException, so it has to be caught first; it
      // contributes the line and column of the error.
      throw new XQRLUserException(6521, name, "line " + e.getLineNumber() + ", column " +
                                  e.getColumnNumber() + ": " + e.getMessage());
    } catch (SAXException e) {
      // An XQRLException that the Handler wrapped is rethrown unchanged, keeping its own code and
      // message.
      if (e.getException() instanceof XQRLException) throw (XQRLException)e.getException();
      throw new XQRLUserException(6521, name, e.getMessage());
    } catch (ParserConfigurationException e) {
      throw new XQRLUserException(6521, name, e.toString());
    } catch (IOException e) {
      throw new XQRLUserException(6521, name, e.toString());
    }
  }

  /**
   * Turns the SAX events into tokens; adjacent character data becomes one TEXT token. Elements
   * are typed xs:anyType, attributes xs:anySimpleType.
   */
  private final class Handler extends DefaultHandler2
  {
    /**
     * The two type names are built once per parse and shared by every element and attribute token.
     */
    Handler() throws XQRLException
    {
      m_anyType = TokenFactory.createQName("anyType", XMLSCHEMA_URI);
      m_anySimpleType = TokenFactory.createQName("anySimpleType", XMLSCHEMA_URI);
    }

    public void startDocument() throws SAXException
    {
      add(TokenFactory.createBeginDocument());
    }

    public void endDocument() throws SAXException
    {
      flushText();
      add(TokenFactory.createEndDocument());
    }

    public void startPrefixMapping(String prefix, String uri) throws SAXException
    {
      flushText();
      try {
        // SAX reports prefix mappings before the startElement of the element that declares them,
        // so they are held here and emitted at that element's start.
        m_namespaces.add(TokenFactory.createNamespace(
          TokenFactory.createQName(prefix, TokenFactory.createURI(uri))));
      } catch (XQRLException e) {
        throw new SAXException(e);
      }
    }

    public void startElement(String uri, String local, String qName, Attributes atts) throws SAXException
    {
      // Any text pending before the tag becomes its own TEXT token before BEGIN_ELEMENT.
      flushText();
      try {
        add(TokenFactory.createBeginElement(TokenFactory.createQName(local, uri), m_anyType));
        for (int i = 0; i < m_namespaces.size(); i++) add(m_namespaces.get(i));
        // Starting a new buffer ties the emitted mappings to this element alone; its children
        // begin with none pending.
        m_namespaces = new TokenBuffer();
        // With the namespace-prefixes feature at its default, xmlns declarations are not among
        // atts, so they appear only as NAMESPACE tokens.
        for (int i = 0; i < atts.getLength(); i++) {
          add(TokenFactory.createBeginAttribute(
            TokenFactory.createQName(atts.getLocalName(i), atts.getURI(i)), m_anySimpleType));
          add(TokenFactory.createString(atts.getValue(i)));
          add(TokenFactory.createEndAttribute());
        }
      } catch (XQRLException e) {
        throw new SAXException(e);
      }
    }

    public void endElement(String uri, String local, String qName) throws SAXException
    {
      flushText();
      add(TokenFactory.createEndElement());
    }

    public void characters(char[] ch, int start, int length)
    {
      // A single run of text can arrive in several chunks, e.g. "a&amp;b" as "a", "&", "b"; they
      // are joined and become the one TEXT token "a&b".
      m_text.append(ch, start, length);
    }

    public void ignorableWhitespace(char[] ch, int start, int length)
    {
      m_text.append(ch, start, length);
    }

    public void processingInstruction(String target, String data) throws SAXException
    {
      flushText();
      try {
        add(TokenFactory.createPI(TokenFactory.createQName(target), TokenFactory.createPCData(data)));
      } catch (XQRLException e) {
        throw new SAXException(e);
      }
    }

    public void comment(char[] ch, int start, int length) throws SAXException
    {
      // Comments inside the DTD are delivered between startDTD and endDTD, and they are dropped
      // here.
      if (m_inDTD) return;
      flushText();
      try {
        add(TokenFactory.createComment(TokenFactory.createPCData(ch, start, length)));
      } catch (XQRLException e) {
        throw new SAXException(e);
      }
    }

    public void startDTD(String name, String publicId, String systemId)
    {
      m_inDTD = true;
    }

    public void endDTD()
    {
      m_inDTD = false;
    }

    private void flushText() throws SAXException
    {
      // With no text pending, no TEXT token is made, so tags that are directly next to each other
      // produce no empty text.
      if (m_text.length() == 0) return;
      try {
        add(TokenFactory.createText(TokenFactory.createPCData(m_text)));
      } catch (XQRLException e) {
        throw new SAXException(e);
      }
      m_text = new StringBuffer();
    }

    private void add(Token t)
    {
      m_buffer.add(t);
    }

    /**
     * Every token of the document in order; parse() takes it as m_tokens once the parse has
     * finished.
     */
    private final TokenBuffer m_buffer = new TokenBuffer();
    /**
     * Namespace tokens waiting for the next startElement.
     */
    private TokenBuffer m_namespaces = new TokenBuffer();
    private StringBuffer m_text = new StringBuffer();
    private boolean m_inDTD;
    private final QNameToken m_anyType;
    private final QNameToken m_anySimpleType;
  }

  private static final String XMLSCHEMA_URI = "http://www.w3.org/2001/XMLSchema";

  private final InputSource m_input;
  private final String m_baseURI;
  /**
   * Null until the first successful parse; afterwards shared by every open of this iterator.
   */
  private TokenBuffer m_tokens;
  /**
   * Index of the next token for fetchNext(); init() resets it to zero.
   */
  private int m_pos;
}
