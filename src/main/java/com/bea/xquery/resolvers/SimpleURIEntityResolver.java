package com.bea.xquery.resolvers;

import com.bea.xquery.xdbc.Statement;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * name:path for a protocol name: the file path in the directory of that name, e.g.
 * tests:test0/data/bib.xml is the file tests/test0/data/bib.xml.
 */
public class SimpleURIEntityResolver extends XQRLEntityResolver
{
  public SimpleURIEntityResolver(String protocol)
  {
    m_protocol = protocol;
  }

  public String getProtocol()
  {
    return m_protocol;
  }

  private File file(String uri)
  {
    return new File(m_protocol, FileEntityResolver.path(uri));
  }

  public InputStream getInputStream(Statement stmt, String uri) throws IOException
  {
    return new FileInputStream(file(uri));
  }

  public OutputStream getOutputStream(Statement stmt, String uri) throws IOException
  {
    return new FileOutputStream(file(uri));
  }

  private final String m_protocol;
}
