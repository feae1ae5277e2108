/*
 * Stores nodes in a hash map keyed by node name, while namespace-aware calls use the key
 * localName@namespaceURI, so both kinds of access share one map. Storing under an existing key
 * replaces the earlier node and returns it. Attributes that already report an owner element are
 * refused with INUSE_ATTRIBUTE_ERR.
 */
package com.bea.xquery.dom;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

final public class XQueryDOM_NamedNodeMap implements NamedNodeMap
{
  
  /* package */XQueryDOM_NamedNodeMap()
  {}

  private Map m_map = new HashMap();  

  public Node getNamedItem(String name)
  {
    return (Node)m_map.get(name);
  }

  public Node getNamedItemNS(String namespaceURI, String localName)
  {
    if (namespaceURI == null || localName == null)
    {
      throw new NullPointerException();
    }
    return (Node)m_map.get(localName + '@' + namespaceURI);
  }

  public int getLength()
  {
    return (m_map.size());
  }

  public Node item(int index)
  {
    // Out-of-range indexes, including any index on an empty map, give null.
    if (index < 0 || index >= m_map.size())
    {
      return null;
    }
    
    // TODO implement indexed access
    return null;
  }

  public Node removeNamedItem(String name) throws DOMException
  {
    if (name == null)
    {
      throw new NullPointerException();
    }
    
    Node removed = (Node)m_map.remove(name);
    if (removed == null)
    {
      // Unlike a plain map removal, a missing name is an error rather than a null result.
      throw new DOMException(DOMException.NOT_FOUND_ERR, name + " not found");
    }
    
    return removed;
  }

  public Node removeNamedItemNS(String namespaceURI, String localName)
      throws DOMException
  {
    return (removeNamedItem(localName + '@' + namespaceURI));
  }

  public Node setNamedItem(Node node) throws DOMException
  {
    if (node == null)
    {
      throw new NullPointerException();
    }

    if ((node instanceof Attr) && ((Attr)node).getOwnerElement() != null)
    {
      throw new DOMException(DOMException.INUSE_ATTRIBUTE_ERR, node.getNodeName() + " is already owned");
    }

    return (Node)m_map.put(node.getNodeName(), node);
  }

  public Node setNamedItemNS(Node node) throws DOMException
  {
    if (node == null)
    {
      throw new NullPointerException();
    }

    // For a node with local name "id" and namespace "urn:a" the key is "id@urn:a"; a null part
    // appears in the key as the text "null".
    String name = node.getLocalName() + '@' + node.getNamespaceURI();
    if ((node instanceof Attr) && ((Attr)node).getOwnerElement() != null)
    {
      throw new DOMException(DOMException.INUSE_ATTRIBUTE_ERR, name + " is already owned");
    }

    return (Node)m_map.put(name, node);
  }
}
