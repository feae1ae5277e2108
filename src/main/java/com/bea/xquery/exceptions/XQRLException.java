package com.bea.xquery.exceptions;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Base of every error the engine raises. An error has an int code; its text comes from the
 * message table com/bea/xquery/exceptions/messages.properties, with the arguments in the
 * places {0}, {1}, ... of the code's entry.
 */
public class XQRLException extends Exception
{
  public XQRLException(int code, Object[] args)
  {
    super(format(code, args));
    m_code = code;
  }

  public XQRLException(String message)
  {
    super(message);
    m_code = 0;
  }

  public XQRLException()
  {
    m_code = 0;
  }

  public int getCode()
  {
    return m_code;
  }

  private static String format(int code, Object[] args)
  {
    String pattern;
    try {
      pattern = m_messages.getString(Integer.toString(code));
    } catch (MissingResourceException e) {
      StringBuffer sb = new StringBuffer("Error " + code);
      for (int i = 0; i < args.length; i++) sb.append(i == 0 ? ": " : ", ").append(args[i]);
      return sb.toString();
    }
    Object[] strings = new Object[args.length];
    for (int i = 0; i < args.length; i++) strings[i] = String.valueOf(args[i]);
    return MessageFormat.format(pattern, strings);
  }

  private final int m_code;
  private static final ResourceBundle m_messages =
    ResourceBundle.getBundle("com.bea.xquery.exceptions.messages");
}
