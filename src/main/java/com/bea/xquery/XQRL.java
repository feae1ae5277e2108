package com.bea.xquery;

/**
 * Settings of the whole engine.
 */
public class XQRL
{
  /**
   * When set, document(uri) reads only class path resources under this prefix (uri relative to
   * it); a document outside it is an error. Null: documents are files, relative to the working
   * directory, or URIs of a registered resolver's protocol.
   */
  public static String DOCUMENT_RESTRICTION = null;
}
