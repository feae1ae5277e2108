/*
 * Constructors for engine errors: each wraps zero, one or two arguments into the array that
 * XQRLException formats with the code's message.
 */
package com.bea.xquery.exceptions;

/**
 * An error inside the engine or of its environment.
 */
public class XQRLSystemException extends XQRLException
{
  public XQRLSystemException(int code)
  {
    super(code, new Object[0]);
  }

  public XQRLSystemException(int code, Object a)
  {
    super(code, new Object[] {a});
  }

  public XQRLSystemException(int code, Object a, Object b)
  {
    super(code, new Object[] {a, b});
  }

  public XQRLSystemException(String message)
  {
    super(message);
  }
}
