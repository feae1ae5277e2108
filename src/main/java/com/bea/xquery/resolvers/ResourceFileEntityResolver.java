/*
 * Reads a class-path resource named by the path of the URI; getOutputStream always fails.
 */
package com.bea.xquery.resolvers;

import com.bea.xquery.xdbc.Statement;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * resource:path: a resource of the class path; it cannot be written.
 */
public class ResourceFileEntityResolver extends XQRLEntityResolver
{
  public String getProtocol()
  {
    return "resource";
  }

  public InputStream getInputStream(Statement stmt, String uri) throws IOException
  {
    String path = FileEntityResolver.path(uri);
    // A class loader's resource names have no leading slash, so "resource:/x/a.xml" and
    // "resource:x/a.xml" both look up "x/a.xml".
    if (path.startsWith("/")) path = path.substring(1);
    InputStream in = getClass().getClassLoader().getResourceAsStream(path);
    // A missing resource comes back as null and is turned into an IOException, the same failure a
    // missing file gives.
    if (in == null) throw new IOException("no resource " + path);
    return in;
  }

  public OutputStream getOutputStream(Statement stmt, String uri) throws IOException
  {
    throw new IOException("cannot write the resource " + uri);
  }
}
