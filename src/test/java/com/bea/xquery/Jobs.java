package com.bea.xquery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bea.xquery.xdbc.iterators.TokenIterator;
import com.bea.xquery.xdbc.util.Serializer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Stream;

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
  public static String main(String cls, String... args) throws Exception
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
    assertFalse(s, s.contains("Exception") || s.contains("jykes"));
    return s;
  }

  /**
   * Runs a java command (options, class, arguments) in a child JVM in dir, with this JVM's class
   * path; checks its exit status and returns its output.
   */
  public static String java(int status, File dir, String... args) throws Exception
  {
    StringBuffer cp = new StringBuffer();
    String[] path = System.getProperty("java.class.path").split(File.pathSeparator);
    for (int i = 0; i < path.length; i++)
      cp.append(File.pathSeparator).append(new File(path[i]).getAbsolutePath());
    List<String> cmd = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp",
                                                     cp.substring(1)));
    cmd.addAll(Arrays.asList(args));
    Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
    String out = new String(p.getInputStream().readAllBytes());
    assertEquals(out, status, p.waitFor());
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
      System.out.print("##\n");
      invoke(args[i], Arrays.copyOfRange(args, i + 1, j));
    }
  }

  private static void invoke(String cls, String[] args) throws Exception
  {
    Method m = Class.forName(cls).getMethod("main", String[].class);
    m.setAccessible(true);
    m.invoke(null, (Object) args);
  }

  /**
   * Copies files and folders of the repository to the same paths under root.
   */
  public static void copy(File root, String... paths) throws IOException
  {
    for (int i = 0; i < paths.length; i++) {
      try (Stream<Path> s = Files.walk(new File(paths[i]).toPath())) {
        for (Path p : (Iterable<Path>) s::iterator) {
          Path to = root.toPath().resolve(p.toString());
          Files.createDirectories(to.getParent());
          if (!Files.isDirectory(to)) Files.copy(p, to);
        }
      }
    }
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

  /** Checks that out holds each of parts. */
  public static void contains(String out, String... parts)
  {
    for (int i = 0; i < parts.length; i++)
      assertTrue(parts[i] + " not in:\n" + out, out.contains(parts[i]));
  }

  /** How many times part occurs in s. */
  public static int count(String s, String part)
  {
    return s.split(Pattern.quote(part), -1).length - 1;
  }

  public static String read(File dir, String name) throws IOException
  {
    return Files.readString(new File(dir, name).toPath());
  }

  public static File write(File dir, String name, String text) throws IOException
  {
    File f = new File(dir, name);
    f.getParentFile().mkdirs();
    Files.writeString(f.toPath(), text);
    return f;
  }
}
