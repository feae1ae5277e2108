/*
 * Element node whose attributes sit in a name-keyed map that is built on first use and then handed
 * to the document's token adapter, so every attribute lookup, test, set or removal goes through
 * getAttributes first. Namespace-aware variants fold the namespace into one key,
 * localName@namespaceURI, and then call the plain-name method, so both kinds of access share the
 * same map. Children are managed by the shared node code.
 */
package com.bea.xquery.dom;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

final public class XQueryDOM_Element extends XQueryDOM_Node
    implements Element
{
  /**
   * Null until getAttributes first runs.
   */
  private NamedNodeMap m_attributes = null;

  private final String m_name;

  XQueryDOM_Element(XQueryDOM_Document owner, String name)
  {
    super(owner);

    m_name = name;
  }

  public Node appendChild(Node newChild) throws DOMException
  {
    return (super.appendChildImp((XQueryDOM_Node)newChild));
  }

  public Node cloneNode(boolean deep) throws DOMException
  {
    return null;
  }

  public String getAttribute(String name)
  {
    Attr attr = getAttributeNode(name);
    return ((attr != null) ? attr.getValue() : null);
  }

  public String getAttributeNS(String namespaceURI, String localName)
  {
    if ((namespaceURI == null) || (localName == null))
    {
      throw new NullPointerException();
    }
    // With namespace "urn:a" and local name "id" the key looked up is "id@urn:a".
    return (getAttribute(localName + '@' + namespaceURI));
  }

  public NamedNodeMap getAttributes()
  {
    if (m_attributes == null)
    {
      m_attributes = new XQueryDOM_NamedNodeMap();
      // The map is assigned before the adapter runs, so a call back into getAttributes during
      // processing gets this map rather than a new one.
      getTokenAdapter().processTokens(this, true);
    }
    return m_attributes;
  }

  public Attr getAttributeNode(String name)
  {
    if (name == null)
    {
      throw new NullPointerException();
    }
    return (Attr)getAttributes().getNamedItem(name);
  }

  public Attr getAttributeNodeNS(String namespaceURI, String localName)
  {
    if ((namespaceURI == null) || (localName == null))
    {
      throw new NullPointerException();
    }
    return getAttributeNode(localName + '@' + namespaceURI);
  }

  public NodeList getElementsByTagName(String name)
  {
    if (name == null)
    {
      throw new NullPointerException();
    }
    return null;
  }

  public NodeList getElementsByTagNameNS(String namespaceURI, String localName)
  {
    if ((namespaceURI == null) || (localName == null))
    {
      throw new NullPointerException();
    }
    return (getElementsByTagName(localName + '@' + namespaceURI));
  }

  public String getNodeName()
  {
    return m_name;
  }

  public short getNodeType()
  {
    return ELEMENT_NODE;
  }

  public String getTagName()
  {
    return m_name;
  }

  public boolean hasAttribute(String name)
  {
    return (getAttributes().getNamedItem(name) != null);
  }

  public boolean hasAttributeNS(String namespaceURI, String localName)
  {
    if ((namespaceURI == null) || (localName == null))
    {
      throw new NullPointerException();
    }
    return (hasAttribute(localName + '@' + namespaceURI));
  }

  public void removeAttribute(String name) throws DOMException
  {
    if (name == null)
    {
      throw new NullPointerException();
    }
    // A name that is not present makes the map throw NOT_FOUND_ERR rather than doing nothing.
    getAttributes().removeNamedItem(name);
  }

  public Attr removeAttributeNode(Attr attr) throws DOMException
  {
    if (attr == null)
    {
      throw new NullPointerException();
    }
    // Removal is by name, so the passed node is returned even when a different node was stored
    // under that name.
    removeAttribute(attr.getName());
    return attr;
  }

  public void removeAttributeNS(String namespaceURI, String localName)
      throws DOMException
  {
    if ((namespaceURI == null) || (localName == null))
    {
      throw new NullPointerException();
    }
    removeAttribute(localName + '@' + namespaceURI);
  }

  public Node removeChild(Node oldChild) throws DOMException
  {
    return (super.removeChildImp((XQueryDOM_Node)oldChild));
  }

  public void setAttribute(String name, String value) throws DOMException
  {
    if ((name == null) || (value == null))
      throw new NullPointerException();
    // The new attribute belongs to this element's owner document and replaces any attribute with
    // the same name.
    XQueryDOM_Attr newAttr = new XQueryDOM_Attr((XQueryDOM_Document)this
        .getOwnerDocument(), name);
    newAttr.setValue(value);
    setAttributeNode(newAttr);
  }

  public void setAttributeNS(String namespaceURI, String qualifiedName,
      String value) throws DOMException
  {
    if ((namespaceURI == null) || (qualifiedName == null) || (value == null))
    {
      throw new NullPointerException();
    }
    // The key is built from the qualified name, e.g. "x:id" with "urn:a" gives "x:id@urn:a".
    setAttribute(qualifiedName + '@' + namespaceURI, value);
  }

  public Attr setAttributeNode(Attr attr) throws DOMException
  {
    if (attr == null)
    {
      throw new NullPointerException();
    }
    // The map refuses an attribute that already reports an owner element, so this call comes
    // before the parent link is set; the replaced attribute, or null, is returned.
    Attr oldAttr = (Attr)getAttributes().setNamedItem(attr);
    ((XQueryDOM_Attr)attr).m_parentNode = this;
    return oldAttr;
  }

  public Attr setAttributeNodeNS(Attr attr) throws DOMException
  {
    return null;
  }

}// class
