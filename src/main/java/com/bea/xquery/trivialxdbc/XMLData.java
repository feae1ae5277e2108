package com.bea.xquery.trivialxdbc;

import com.bea.xquery.exceptions.XQRLException;

/**
 * The result of a query, which further queries can use as $this; toString() is it as XML.
 */
public interface XMLData
{
  XMLData XQuery(String query) throws XQRLException;

  String toString();
}
