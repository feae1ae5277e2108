/*
 * Opens the local file named by a file URI for reading, or for writing, which creates or truncates
 * the file.
 */
package com.bea.xquery.resolvers;

import com.bea.xquery.xdbc.Statement;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * file:path and file:///path: a file.
 */
public class FileEntityResolver extends XQRLEntityResolver
{
  public String getProtocol()
  {
    return "file";
  }

  static String path(String uri)
  {
    String p = uri.substring(uri.indexOf(':') + 1);
    return p.startsWith("//") ? p.substring(2) : p;
  }

  public InputStream getInputStream(Statement stmt, String uri) throws IOException
  {
    return new FileInputStream(path(uri));
  }

  public OutputStream getOutputStream(Statement stmt, String uri) throws IOException
  {
    return new FileOutputStream(path(uri));
  }
}
