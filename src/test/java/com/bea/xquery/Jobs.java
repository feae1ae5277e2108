package com.bea.xquery;

import com.bea.xquery.util.FileUtils;
import com.bea.xquery.xdbc.iterators.TokenIterator;
import com.bea.xquery.xdbc.util.Serializer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import junit.framework.TestCase;

/**
 * Runs the programs of the jobs as their users do, from the repository root: a main in this JVM
 * with its output captured, or a child JVM.
 */
public class Jobs
{
  /**
   * Runs cls.main(args) in this JVM; returns what it printed on standard output and error, which
   * must tell of no exception.
   */
  public static String main(String cls, String[] args) throws Exception
  {
    PrintStream out = System.out, err = System.err;
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    PrintStream p = new PrintStream(buf, true);
    System.setOut(p);
    System.setErr(p);
    try {
      invoke(cls, args);
    } finally {
      System.setOut(out);
      System.setErr(err);
    }
    String s = buf.toString();
    TestCase.assertFalse(s, s.indexOf("Exception") >= 0 || s.indexOf("jykes") >= 0);
    return s;
  }

  /**
   * Runs a java command (options, class, arguments) in a child JVM in dir, with this JVM's class
   * path; checks its exit status and returns its output.
   */
  public static String java(int status, File dir, String[] args) throws Exception
  {
    StringBuffer cp = new StringBuffer();
    String[] path = System.getProperty("java.class.path").split(File.pathSeparator);
    for (int i = 0; i < path.length; i++)
      cp.append(File.pathSeparator).append(new File(path[i]).getAbsolutePath());
    List cmd = new ArrayList();
    cmd.add(System.getProperty("java.home") + "/bin/java");
    cmd.add("-cp");
    cmd.add(cp.substring(1));
    cmd.addAll(Arrays.asList(args));
    Process p = new ProcessBuilder((String[]) cmd.toArray(new String[cmd.size()])).directory(dir)
      .redirectErrorStream(true).start();
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    pipe(p.getInputStream(), buf);
    String out = buf.toString();
    TestCase.assertEquals(out, status, p.waitFor());
    return out;
  }

  /**
   * Runs the mains named in args one after the other, each as "class args... ;", printing "##"
   * before each: several programs in one child JVM.
   */
  public static void main(String[] args) throws Exception
  {
    for (int i = 0, j; i < args.length; i = j + 1) {
      for (j = i; j < args.length && !args[j].equals(";"); j++);
      String[] a = new String[j - i - 1];
      System.arraycopy(args, i + 1, a, 0, a.length);
      System.out.print("##\n");
      invoke(args[i], a);
    }
  }

  private static void invoke(String cls, String[] args) throws Exception
  {
    Method m = Class.forName(cls).getMethod("main", new Class[] {String[].class});
    m.setAccessible(true);
    m.invoke(null, new Object[] {args});
  }

  /**
   * Copies files and folders of the repository to the same paths under root.
   */
  public static void copy(File root, String[] paths) throws IOException
  {
    for (int i = 0; i < paths.length; i++)
      copy(new File(paths[i]), new File(root, paths[i]));
  }

  private static void copy(File from, File to) throws IOException
  {
    if (from.isDirectory()) {
      to.mkdirs();
      File[] files = from.listFiles();
      for (int i = 0; i < files.length; i++)
        copy(files[i], new File(to, files[i].getName()));
      return;
    }
    to.getParentFile().mkdirs();
    InputStream in = new FileInputStream(from);
    try {
      OutputStream out = new FileOutputStream(to);
      try {
        pipe(in, out);
      } finally {
        out.close();
      }
    } finally {
      in.close();
    }
  }

  /** Writes to out all that in gives, up to its end. */
  private static void pipe(InputStream in, OutputStream out) throws IOException
  {
    byte[] buf = new byte[8192];
    int n;
    while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
  }

  /** A new empty folder in dir, or in the default temporary folder when dir is null. */
  public static File folder(File dir) throws IOException
  {
    File f = File.createTempFile("jobs", "", dir);
    if (!f.delete() || !f.mkdir()) throw new IOException("cannot make the folder " + f);
    return f;
  }

  /** Deletes f, and what it holds if it is a folder. */
  public static void delete(File f)
  {
    File[] files = f.listFiles();
    for (int i = 0; files != null && i < files.length; i++)
      delete(files[i]);
    f.delete();
  }

  /** Opens a query result, serializes it and closes it. */
  public static String serialize(TokenIterator root) throws Exception
  {
    StringWriter w = new StringWriter();
    root.open();
    new Serializer(root, w).process();
    root.close();
    return w.toString();
  }

  /** Checks that out holds part. */
  public static void contains(String out, String part)
  {
    TestCase.assertTrue(part + " not in:\n" + out, out.indexOf(part) >= 0);
  }

  /** Checks that out holds each of parts. */
  public static void contains(String out, String[] parts)
  {
    for (int i = 0; i < parts.length; i++)
      contains(out, parts[i]);
  }

  /** How many times part occurs in s. */
  public static int count(String s, String part)
  {
    int n = 0;
    for (int i = s.indexOf(part); i >= 0; i = s.indexOf(part, i + part.length()))
      n++;
    return n;
  }

  public static String read(File dir, String name) throws IOException
  {
    return FileUtils.slurpFile(new File(dir, name));
  }

  public static File write(File dir, String name, String text) throws IOException
  {
    File f = new File(dir, name);
    f.getParentFile().mkdirs();
    Writer w = new OutputStreamWriter(new FileOutputStream(f), "UTF-8");
    try {
      w.write(text);
    } finally {
      w.close();
    }
    return f;
  }
}
