package com.bea.xquery.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Reads whole files and class path resources into strings.
 */
public class FileUtils
{
  public static String slurpFile(String name) throws IOException
  {
    return slurpFile(new File(name));
  }

  public static String slurpFile(File f) throws IOException
  {
    return slurp(new FileInputStream(f));
  }

  /**
   * Reads a resource of the class path, e.g. "com/bea/xquery/testharness/DiffHtml.xq".
   */
  public static String slurpResourceFile(String path) throws IOException
  {
    InputStream is = FileUtils.class.getClassLoader().getResourceAsStream(path);
    if (is == null) throw new IOException("no resource " + path);
    return slurp(is);
  }

  /**
   * The file's text with &lt; &gt; and &amp; escaped for XML; "" for a missing or unnamed file.
   */
  public static String slurpAndEscapeFile(String name)
  {
    if (name == null || !new File(name).isFile()) return "";
    try {
      String text = slurpFile(name);
      StringBuffer sb = new StringBuffer(text.length());
      for (int i = 0; i < text.length(); i++) {
        char c = text.charAt(i);
        if (c == '<') sb.append("&lt;");
        else if (c == '>') sb.append("&gt;");
        else if (c == '&') sb.append("&amp;");
        else sb.append(c);
      }
      return sb.toString();
    } catch (IOException e) {
      return "";
    }
  }

  private static String slurp(InputStream is) throws IOException
  {
    Reader r = new InputStreamReader(is, "UTF-8");
    StringBuffer sb = new StringBuffer();
    char[] buf = new char[8192];
    int n;
    try {
      while ((n = r.read(buf)) > 0) sb.append(buf, 0, n);
    } finally {
      r.close();
    }
    return sb.toString();
  }
}
