package com.bea.xquery.compiler;

import com.bea.xquery.exceptions.XQRLException;
import com.bea.xquery.runtime.core.ElementConstructor;
import com.bea.xquery.tokens.QNameToken;
import com.bea.xquery.tokens.Token;
import com.bea.xquery.types.XQueryType;
import com.bea.xquery.types.XQueryTypeElementNode;
import com.bea.xquery.types.XQueryTypeReference;
import com.bea.xquery.xdbc.Context;
import com.bea.xquery.xdbc.iterators.TokenIterator;

import java.util.ArrayList;
import java.util.List;

/**
 * A direct element constructor: the name, the namespaces it declares (NAMESPACE tokens), its
 * attribute constructors and its content.
 */
public class ElementExpression extends Expression
{
  public ElementExpression(Context context, QNameToken name, List namespaces, List attributes, List content)
  {
    super(context);
    m_name = name;
    m_namespaces = namespaces;
    m_attributes = attributes;
    m_content = content;
  }

  public QNameToken getName()
  {
    return m_name;
  }

  public char getExpressionKind()
  {
    return '\u0005';
  }

  public List getChildren()
  {
    List l = new ArrayList(m_attributes);
    l.addAll(m_content);
    return l;
  }

  protected void setChild(int i, Expression e)
  {
    if (i < m_attributes.size()) m_attributes.set(i, e);
    else m_content.set(i - m_attributes.size(), e);
  }

  public boolean returnsDuplicates()
  {
    return false;
  }

  /**
   * element name { anyType }.
   */
  static XQueryType elementType(QNameToken name) throws XQRLException
  {
    return XQueryType.of(XQueryTypeElementNode.of(new NameTest(name), false, false,
                                                  XQueryTypeReference.of(XQueryType.ANYTYPE), null));
  }

  protected XQueryType computeType() throws XQRLException
  {
    return elementType(m_name);
  }

  public TokenIterator codeGen(Context context) throws XQRLException
  {
    return new ElementConstructor(context, m_name, (Token[])m_namespaces.toArray(new Token[m_namespaces.size()]),
                                  codeGen(m_attributes, context), codeGen(m_content, context));
  }

  public String toString()
  {
    String n = m_prefix + m_name.getName().getValue();
    StringBuffer sb = new StringBuffer("<").append(n);
    for (int i = 0; i < m_namespaces.size(); i++) sb.append(' ').append(m_namespaces.get(i));
    for (int i = 0; i < m_attributes.size(); i++) sb.append(' ').append(m_attributes.get(i));
    if (m_content.isEmpty()) return sb.append("/>").toString();
    sb.append('>');
    for (int i = 0; i < m_content.size(); i++) {
      Object c = m_content.get(i);
      if (c instanceof ElementExpression) sb.append(c);
      else if (c instanceof ConstantExpression && ((ConstantExpression)c).getValue() != null
               && ((ConstantExpression)c).getValue().getKind() == Token.Kind.TEXT)
        sb.append(((ConstantExpression)c).getValue().toString().replaceAll("&", "&amp;").replaceAll("<", "&lt;")
                  .replaceAll("\\{", "{{").replaceAll("\\}", "}}"));
      else sb.append('{').append(c).append('}');
    }
    return sb.append("</").append(n).append('>').toString();
  }

  /**
   * The prefix the query wrote, with its colon, for toString().
   */
  public void setPrefix(String prefix)
  {
    m_prefix = prefix == null ? "" : prefix + ":";
  }

  private final QNameToken m_name;
  private final List m_namespaces;
  private final List m_attributes;
  private final List m_content;
  private String m_prefix = "";
}
