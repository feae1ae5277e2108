/*
 * Notation node holding a public and a system identifier fixed at construction; it is also the
 * base for entity nodes, which add a notation name and change the reported node type.
 */
package com.bea.xquery.dom;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.Notation;

public class XQueryDOM_Notation extends XQueryDOM_Node
    implements Notation
{

  private final String m_publicID;

  private final String m_systemID;

  /* package */XQueryDOM_Notation(XQueryDOM_Document owner, String publicID,
      String systemID)
  {
    super(owner);

    m_publicID = publicID;
    m_systemID = systemID;
  }

  public Node cloneNode(boolean deep) throws DOMException
  {
    return null;
  }

  public short getNodeType()
  {
    return NOTATION_NODE;
  }

  public String getPublicId()
  {
    return m_publicID;
  }

  public String getSystemId()
  {
    return m_systemID;
  }
}
