package com.bea.xquery.operators;

import com.bea.xquery.exceptions.XQRLException;
import com.bea.xquery.exceptions.XQRLSystemException;
import com.bea.xquery.tokens.QNameToken;
import com.bea.xquery.util.HashFactory;

import java.util.Set;

/**
 * A function or operator that a first-order expression calls: built in (BaseOperator), defined
 * in a prolog (UserDefinedFunction) or implemented by a class bound later (ExternalFunction).
 */
public class Operator
{
  protected Operator(QNameToken name, Signature sig)
  {
    this.name = name;
    this.signature = sig;
  }

  protected Operator(QNameToken name)
  {
    this(name, null);
  }

  public QNameToken getName()
  {
    return name;
  }

  /**
   * The declared argument and result types; null if none were declared.
   */
  public Signature getSignature()
  {
    return signature;
  }

  public void setSignature(Signature sig)
  {
    signature = sig;
  }

  public boolean createsNewNodes()
  {
    return newNodes;
  }

  /**
   * The functions that this one calls.
   */
  Set getUsedFunctions()
  {
    return HashFactory.createSet();
  }

  /**
   * Checks the definition once it is complete.
   */
  void compile() throws XQRLException
  {
  }

  /**
   * Checks the definition once it is complete (see compile()).
   */
  public final void checkDefinition() throws XQRLException
  {
    compile();
  }

  public Class getIterator() throws XQRLSystemException
  {
    return null;
  }

  public String toString()
  {
    return name.toString();
  }

  QNameToken name;
  Signature signature;
  boolean newNodes;
}
