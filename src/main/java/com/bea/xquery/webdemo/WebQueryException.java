package com.bea.xquery.webdemo;

/**
 * A failure of a web query, with the exception behind it.
 */
public class WebQueryException extends Exception
{
  public WebQueryException(String message)
  {
    super(message);
  }

  public WebQueryException(String message, Throwable cause, WebQuery query)
  {
    super(message, cause);
  }
}
