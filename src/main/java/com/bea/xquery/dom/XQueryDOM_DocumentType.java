/*
 * Holds a document type's name and its entity and notation maps, all given at construction. The
 * getters return those same map objects, so changes made through one are seen by every caller.
 * Public and system identifiers and the internal subset always read as null.
 */
package com.bea.xquery.dom;

import org.w3c.dom.DOMException;
import org.w3c.dom.DocumentType;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

final public class XQueryDOM_DocumentType extends XQueryDOM_Node
    implements DocumentType
{
  private final NamedNodeMap m_entities;

  private final String m_name;

  private final NamedNodeMap m_notations;

  /* package */
  XQueryDOM_DocumentType(XQueryDOM_Document owner, String name,
      NamedNodeMap entities, NamedNodeMap notations)
  {
    super(owner);

    m_entities = entities;
    m_name = name;
    m_notations = notations;
  }

  public Node cloneNode(boolean deep) throws DOMException
  {
    return null;
  }

  public NamedNodeMap getEntities()
  {
    return m_entities;
  }

  public String getInternalSubset()
  {
    return null;
  }

  public String getName()
  {
    return m_name;
  }

  public short getNodeType()
  {
    return DOCUMENT_TYPE_NODE;
  }

  public NamedNodeMap getNotations()
  {
    return m_notations;
  }

  public String getPublicId()
  {
    return null;
  }

  public String getSystemId()
  {
    return null;
  }
}
