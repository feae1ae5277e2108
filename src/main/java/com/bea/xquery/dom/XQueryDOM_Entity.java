/*
 * Entity node that reuses the notation node's public and system identifiers and adds the name of
 * its notation, all fixed at construction; only the node type and the notation name differ from
 * its parent class.
 */
package com.bea.xquery.dom;

import org.w3c.dom.DOMException;
import org.w3c.dom.Entity;
import org.w3c.dom.Node;

final public class XQueryDOM_Entity extends XQueryDOM_Notation
    implements Entity
{

  private final String m_notation;

  /* package */XQueryDOM_Entity(XQueryDOM_Document owner, String publicID,
      String systemID, String notation)
  {
    super(owner, publicID, systemID);

    m_notation = notation;
  }

  public Node cloneNode(boolean deep) throws DOMException
  {
    return null;
  }

  public short getNodeType()
  {
    return ENTITY_NODE;
  }

  public String getNotationName()
  {
    return m_notation;
  }
}
