package com.bea.xquery.xdbc;

import com.bea.xquery.exceptions.XQRLException;
import com.bea.xquery.types.XQueryType;
import com.bea.xquery.xdbc.iterators.TokenIterator;
import com.bea.xquery.xdbc.iterators.TokenSource;

import java.util.Set;

/**
 * A query, parsed when it is prepared. Its external variables (the variables it does not
 * declare; $$dot is the context item) are bound by name, with their $; the bindings are read
 * each time a result of executeQuery() is opened, and a bound iterator is opened, read and
 * closed then. Binding a variable that the query does not use does nothing.
 */
public interface PreparedStatement extends Statement
{
  /**
   * The names of the external variables, with their $: a new set.
   */
  Set getExternalVariableNames() throws XQRLException;

  void setInteger(String name, int value) throws XQRLException;

  void setString(String name, String value) throws XQRLException;

  void setDouble(String name, double value) throws XQRLException;

  void setFloat(String name, float value) throws XQRLException;

  void setBoolean(String name, boolean value) throws XQRLException;

  /**
   * The static type of a variable bound with setComplex.
   */
  void setVariableType(String name, XQueryType type) throws XQRLException;

  /**
   * Binds a variable to the items of an iterator, opened and closed on each run.
   */
  void setComplex(String name, TokenIterator value) throws XQRLException;

  void setComplex(String name, TokenSource value) throws XQRLException;

  void setCurrentNodeType(XQueryType type) throws XQRLException;

  /**
   * Binds the context item ($$dot).
   */
  void setCurrentNode(TokenIterator value) throws XQRLException;

  /**
   * Binds an external function declared with implemented by "" to a class: an iterator with a
   * constructor (Context, TokenIterator[]), such as a FirstOrderIterator.
   */
  void bindExternalFunction(String name, String className) throws XQRLException;

  /**
   * Types the query; executeQuery() does it when needed.
   */
  void compileQuery() throws XQRLException;

  /**
   * The unopened result: open() runs the query with the current bindings, again on each open.
   */
  TokenIterator executeQuery() throws XQRLException;

  XQueryType getXQueryType() throws XQRLException;

  /**
   * A statement over the same compiled query, with the variable types and function bindings
   * and its own copy of the values; it can run at the same time as this one.
   */
  PreparedStatement cloneStatement() throws XQRLException;
}
