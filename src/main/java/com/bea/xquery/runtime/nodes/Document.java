/*
 * Streams the tokens of one document, named by the single atomized argument. init chooses the
 * source. With a restriction set, it rejects any URI containing a colon, a leading slash or "..",
 * then loads a class path resource under the prefix. Otherwise it asks the resolver for the URI's
 * protocol, and falls back to an existing file. The stream is parsed lazily: fetchNext returns
 * parser tokens until the parser ends, and deinit closes the parser and then the stream.
 */
package com.bea.xquery.runtime.nodes;

import com.bea.xquery.XQRL;
import com.bea.xquery.exceptions.XQRLException;
import com.bea.xquery.exceptions.XQRLUserException;
import com.bea.xquery.iterators.FirstOrderIterator;
import com.bea.xquery.parsers.Parser;
import com.bea.xquery.resolvers.EntityResolver;
import com.bea.xquery.resolvers.XQRLEntityResolver;
import com.bea.xquery.runtime.util.ItemList;
import com.bea.xquery.tokens.Token;
import com.bea.xquery.xdbc.Context;
import com.bea.xquery.xdbc.iterators.TokenIterator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * document(uri): the document read from a file relative to the working directory, or through
 * the resolver registered for the URI's protocol; with XQRL.DOCUMENT_RESTRICTION set, only from
 * a class path resource under that prefix.
 */
public class Document extends FirstOrderIterator
{
  public Document(Context context, TokenIterator[] args)
  {
    super(context, args);
  }

  protected void init() throws XQRLException
  {
    ItemList a = ItemList.read(m_subIters[0]);
    // Zero items and several items both raise error 4308; neither is treated as a missing
    // document.
    if (a.size() != 1) throw new XQRLUserException(4308, "document");
    String uri = a.atomize(0).toString();
    String restriction = XQRL.DOCUMENT_RESTRICTION;
    try {
      if (restriction != null) {
        if (uri.indexOf(':') >= 0 || uri.startsWith("/") || uri.indexOf("..") >= 0)
          throw new XQRLUserException(4505, uri, restriction);
        m_in = getClass().getClassLoader().getResourceAsStream(restriction + "/" + uri);
      }
      else {
        XQRLEntityResolver r = EntityResolver.getResolver(uri);
        // Having no resolver and no file leaves m_in null. A missing class path resource does the
        // same, and below both are reported as "not found".
        if (r != null) m_in = r.getInputStream(getContext().getStatement(), uri);
        else if (new File(uri).isFile()) m_in = new FileInputStream(uri);
      }
    } catch (IOException e) {
      throw new XQRLUserException(4506, uri, e.getMessage());
    }
    if (m_in == null) throw new XQRLUserException(4506, uri, "not found");
    m_parser = Parser.createParser(m_in, getContext(), uri);
    m_parser.open();
  }

  protected Token fetchNext() throws XQRLException
  {
    return m_parser.next();
  }

  protected void deinit() throws XQRLException
  {
    if (m_parser != null) m_parser.close();
    // The parser is closed before its stream. Clearing both fields makes a second deinit, or a
    // deinit after an init that failed early, do nothing.
    m_parser = null;
    try {
      if (m_in != null) m_in.close();
    } catch (IOException e) {
      // nothing was written: nothing is lost
    }
    m_in = null;
  }

  private InputStream m_in;
  private TokenIterator m_parser;
}
