/*
 * Entity reference node with no data of its own; it carries only its owner document and reports
 * the entity reference node type.
 */
package com.bea.xquery.dom;

import org.w3c.dom.DOMException;
import org.w3c.dom.EntityReference;
import org.w3c.dom.Node;

final public class XQueryDOM_EntityReference extends XQueryDOM_Node
    implements EntityReference
{
  XQueryDOM_EntityReference(XQueryDOM_Document owner)
  {
    super(owner);
  }

  public Node cloneNode(boolean deep) throws DOMException
  {
    return null;
  }

  public short getNodeType()
  {
    return ENTITY_REFERENCE_NODE;
  }
}
