package com.bea.xquery.exceptions;

/**
 * An error of the query or of its use: the caller can mend it.
 */
public class XQRLUserException extends XQRLException
{
  public XQRLUserException(int code)
  {
    super(code, new Object[0]);
  }

  public XQRLUserException(int code, Object a)
  {
    super(code, new Object[] {a});
  }

  public XQRLUserException(int code, Object a, Object b)
  {
    super(code, new Object[] {a, b});
  }

  public XQRLUserException(int code, Object a, Object b, Object c)
  {
    super(code, new Object[] {a, b, c});
  }
}
