package com.bea.xquery.compiler;

import com.bea.xquery.exceptions.XQRLException;
import com.bea.xquery.runtime.core.AttributeConstructor;
import com.bea.xquery.tokens.QNameToken;
import com.bea.xquery.types.XQueryType;
import com.bea.xquery.xdbc.Context;
import com.bea.xquery.xdbc.iterators.TokenIterator;

import java.util.ArrayList;
import java.util.List;

/**
 * An attribute of a direct element constructor: its value is the parts (literal strings and
 * enclosed expressions) joined.
 */
public class AttributeExpression extends Expression
{
  public AttributeExpression(Context context, QNameToken name, String lexicalName, List parts)
  {
    super(context);
    m_name = name;
    m_lexicalName = lexicalName;
    m_parts = parts;
  }

  public char getExpressionKind()
  {
    return '\u0006';
  }

  public List getChildren()
  {
    return new ArrayList(m_parts);
  }

  protected void setChild(int i, Expression e)
  {
    m_parts.set(i, e);
  }

  protected XQueryType computeType()
  {
    return XQueryType.ANYATTRIBUTE;
  }

  public TokenIterator codeGen(Context context) throws XQRLException
  {
    return new AttributeConstructor(context, m_name, codeGen(m_parts, context));
  }

  public String toString()
  {
    StringBuffer sb = new StringBuffer(m_lexicalName).append("=\"");
    for (int i = 0; i < m_parts.size(); i++) {
      Object p = m_parts.get(i);
      if (p instanceof ConstantExpression && ((ConstantExpression)p).getValue() != null)
        sb.append(((ConstantExpression)p).getValue().toString().replaceAll("&", "&amp;").replaceAll("\"", "&quot;").replaceAll("\\{", "{{"));
      else sb.append('{').append(p).append('}');
    }
    return sb.append('"').toString();
  }

  private final QNameToken m_name;
  private final String m_lexicalName;
  private final List m_parts;
}
