package com.bea.xquery.types;

import com.bea.xquery.compiler.NameTest;
import com.bea.xquery.compiler.NodeTypeTest;
import com.bea.xquery.exceptions.XQRLException;
import com.bea.xquery.tokens.QNameToken;
import com.bea.xquery.tokens.TokenFactory;
import com.bea.xquery.xdbc.Context;

import java.util.Set;

/**
 * An element: element name { content }.
 */
public final class XQueryTypeElementNode extends XQueryTypeDeclNode
{
  /**
   * qualified: the name is in the target namespace (form="qualified" in a schema); typeName: the
   * name of the declared type, or null when the type is known by its content alone.
   */
  public static XQueryTypeNode of(NameTest name, boolean qualified, boolean nillable,
                                  XQueryTypeReference content, QNameToken typeName)
  {
    return new XQueryTypeElementNode(name, qualified, nillable, content, typeName);
  }

  XQueryTypeNode attributes(Set seen, boolean internal)
  {
    return internal ? null : child().attributes(seen, true);
  }

  XQueryTypeNode children(Set seen, int depth)
  {
    return depth == 0 ? child().children(seen, 1) : this;
  }

  /**
   * The content when it is atomic only, else anySimpleType.
   */
  XQueryTypeNode data()
  {
    XQueryTypeNode c = child(), d = c.data();
    return d == c ? d : ANYSIMPLETYPE;
  }

  /**
   * Within content the element comes before its descendants. A recursive content gives any
   * content.
   */
  XQueryTypeNode descendants(Set seen, boolean internal)
  {
    XQueryType c = contentType();
    XQueryTypeNode d;
    if (seen.add(c)) {
      d = c.asTree().descendants(seen, true);
      seen.remove(c);
    } else {
      d = NODE.descendants(seen, true);
    }
    return internal ? XQueryTypeSeqNode.of(this, d == null ? EMPTY : d) : d;
  }

  NodeTypeTest kindTest()
  {
    return NodeTypeTest.ELEMENT_TEST;
  }

  void toSchemaContent(SchemaGenerator sg) throws XQRLException
  {
    if (m_nillable) sg.putAttribute("nillable", "true");
    if (m_typeName != null)
      sg.putTypeAttribute(m_typeName);
    else
      super.toSchemaContent(sg);
  }

  /**
   * The type declared for the element's name, if any.
   */
  XQueryTypeNode validate(Context ctx) throws XQRLException
  {
    if (nameTest().getKind() != NameTest.NAME) return this;
    XQueryType t = ctx.getTypeManager().findElement(
      TokenFactory.createQName(nameTest().getLocalName(), nameTest().getURI()));
    return t == null ? this : t.asTree();
  }

  private XQueryTypeElementNode(NameTest name, boolean qualified, boolean nillable,
                                XQueryTypeReference content, QNameToken typeName)
  {
    super(name, qualified, content);
    m_nillable = nillable;
    m_typeName = typeName;
  }

  private final boolean m_nillable;
  private final QNameToken m_typeName;
} // XQueryTypeElementNode
