package com.bea.xquery.compiler;

import com.bea.xquery.runtime.core.Constant;
import com.bea.xquery.tokens.DoubleToken;
import com.bea.xquery.tokens.Token;
import com.bea.xquery.types.XQueryType;
import com.bea.xquery.xdbc.Context;
import com.bea.xquery.xdbc.iterators.TokenIterator;

/**
 * A literal, a text node of a constructor, or the empty sequence (no token).
 */
public class ConstantExpression extends Expression
{
  public ConstantExpression(Context context, Token value)
  {
    super(context);
    m_value = value;
  }

  public Token getValue()
  {
    return m_value;
  }

  public char getExpressionKind()
  {
    return '\u0001';
  }

  public boolean returnsDuplicates()
  {
    return false;
  }

  protected XQueryType computeType()
  {
    if (m_value == null) return XQueryType.EMPTY;
    if (m_value.getKind() == Token.Kind.TEXT) return XQueryType.TEXT;
    return m_value.getXQueryType(m_context);
  }

  public TokenIterator codeGen(Context context)
  {
    return new Constant(context, m_value == null ? new Token[0] : new Token[] {m_value});
  }

  public String toString()
  {
    if (m_value == null) return "()";
    int k = m_value.getKind();
    if (k == Token.Kind.STRING) return "\"" + m_value.toString().replaceAll("&", "&amp;").replaceAll("\"", "\"\"") + "\"";
    if (k == Token.Kind.BOOLEAN) return m_value + "()";
    if (k == Token.Kind.DOUBLE) {
      String d = Double.toString(((DoubleToken)m_value).getValue());
      return d.indexOf('E') < 0 ? d + "e0" : d;
    }
    return m_value.toString();
  }

  private final Token m_value;
}
