package com.bea.xquery.webdemo;

import com.bea.xquery.util.FileUtils;

import java.io.IOException;
import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The preset queries and datasets of the web demo. Each catalogue maps a file name to its
 * description; the files themselves lie beside the catalogues, in the directory that the demo
 * restricts document() to.
 */
public class FixedData
{
  public static final ResourceBundle queries = ResourceBundle.getBundle("com.bea.xquery.webdemo.data.queries");
  public static final ResourceBundle datasets = ResourceBundle.getBundle("com.bea.xquery.webdemo.data.datasets");

  public static Enumeration getQueryFilenames()
  {
    return queries.getKeys();
  }

  public static String getQueryDescription(String filename)
  {
    return queries.getString(filename);
  }

  public static String getQueryContent(String filename)
  {
    return content(queries, filename);
  }

  public static Enumeration getDatasetFilenames()
  {
    return datasets.getKeys();
  }

  public static String getDatasetDescription(String filename)
  {
    return datasets.getString(filename);
  }

  /**
   * Throws MissingResourceException for a file that is not in the catalogue.
   */
  public static String getDatasetContent(String filename)
  {
    return content(datasets, filename);
  }

  private static String content(ResourceBundle catalogue, String filename)
  {
    catalogue.getString(filename);
    try {
      return FileUtils.slurpResourceFile(DIRECTORY + filename);
    } catch (IOException e) {
      throw new MissingResourceException(e.getMessage(), FixedData.class.getName(), filename);
    }
  }

  private static final String DIRECTORY = "com/bea/xquery/webdemo/data/";
}
