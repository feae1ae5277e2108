/*
 * Base for every node type, holding the owner document, the parent link and a child list that is
 * loaded on demand. The first call to getChildNodes, directly or through the other child
 * accessors, creates an empty list and then asks the owner document's token adapter to process
 * tokens for this node. Node types that accept children route appendChild and removeChild to
 * appendChildImp and removeChildImp; the defaults here refuse changes. Unused tokens queue per
 * node, and an empty queue passes the request up to the parent.
 */
package com.bea.xquery.dom;

import com.bea.xquery.tokens.Token;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * implement the Node interface.
 */
abstract public class XQueryDOM_Node implements Node
{

  /**
   * Backing list shared with m_childNodes, so the node list sees every add and remove.
   */
  protected ArrayList m_childList = null;

  private int m_childIndex = 0;

  private NodeList m_childNodes = null;

  private final XQueryDOM_Document m_ownerDocument;

  XQueryDOM_Node m_parentNode;

  /**
   * Tokens not yet consumed by this node; reset to null once drained.
   */
  List m_unusedTokens;

  protected XQueryDOM_Node(XQueryDOM_Document owner)
  {
    m_ownerDocument = owner;
    m_parentNode = null;
    m_unusedTokens = null;
  }

  protected final XQueryDOM_Node appendChildImp(XQueryDOM_Node newChild)
      throws DOMException
  {
    // the child list is built before it is added to
    getChildNodes();
    if (newChild == null)
    {
      throw new NullPointerException();
    }
    else if (newChild instanceof DocumentFragment)
    {
      // A fragment's children are moved, not copied: each is added and reparented here, then the
      // fragment's list is cleared so they are not listed twice.
      NodeList children = newChild.getChildNodes();
      for (int i = 0; i < children.getLength(); i++)
      {
        m_childList.add(children.item(i));
        ((XQueryDOM_Node)children.item(i)).m_parentNode = this;
      }
      newChild.m_childList.clear();
      return newChild;
    }
    else if ((this instanceof Document && newChild.m_ownerDocument != this)
        || (!(this instanceof Document) && newChild.m_ownerDocument != m_ownerDocument))
    {
      // A document compares the child's owner with itself, any other node with its own owner.
      throw new DOMException(DOMException.WRONG_DOCUMENT_ERR,
          "owning documents must be the same");
    }
    else if (newChild instanceof Attr)
    {
      throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR,
          "attributes can't be child nodes");
    }

    // A node already in a tree is detached from its old parent first, so it is never listed under
    // two parents; this node itself and its ancestors are refused.
    if (newChild.getParentNode() != null) // new child already has parent
    {
      Node parent = this;
      while (parent != null)
      {
        // With B the parent of A, A.appendChild(B) meets B while walking up from A and throws.
        if (parent == newChild)
        {
          throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR,
              "new child node is ancestor");
        }
        parent = parent.getParentNode();
      }
      newChild.getParentNode().removeChild(newChild);
    }
    // remove parent from new child node, set it to this

    this.m_childList.add(newChild);
    newChild.m_parentNode = this;

    return newChild;
  }

  public Node appendChild(Node newChild) throws DOMException
  {
    throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR,
        "this node can't have child nodes");
  }

  abstract public Node cloneNode(boolean deep) throws DOMException;

  final Token getNextUnusedToken()
  {
    if (m_unusedTokens != null)
    {
      if (!m_unusedTokens.isEmpty())
      {
        // Tokens leave from the front, in the order they were queued.
        Token t = (Token)m_unusedTokens.remove(0);

        if (m_unusedTokens.isEmpty())
        {
          m_unusedTokens = null;
        }

        return t;
      }

      m_unusedTokens = null;
    }

    // With no tokens of its own a node takes its ancestors' leftovers; at the root with none left
    // the result is null.
    return (m_parentNode != null) ? m_parentNode.getNextUnusedToken() : null;
  }

  public String getNodeName()
  {
    return null;
  }

  public NamedNodeMap getAttributes()
  {
    return null;
  }

  public final NodeList getChildNodes()
  {
    if (m_childNodes == null)
    {
      // The list exists before processTokens runs, so a call back into getChildNodes during
      // processing returns it instead of starting over.
      m_childList = new ArrayList();
      m_childNodes = new XQueryDOM_NodeList(this.m_childList);

      // process future token
      getTokenAdapter().processTokens(this, false);
    }

    return m_childNodes;
  }

  public final Node getFirstChild()
  {
    getChildNodes();

    return (m_childNodes.getLength() > 0) ? m_childNodes.item(0) : null;
  }

  public final Node getLastChild()
  {
    getChildNodes();

    return (m_childNodes.getLength() > 0) ? m_childNodes.item(m_childNodes
        .getLength() - 1) : null;
  }

  public String getLocalName()
  {
    return null;
  }

  public String getNamespaceURI()
  {
    return null;
  }

  public Node getNextSibling()
  {
    // Found by position in the parent's list; after the last child the node list's range check
    // yields null.
    return (m_parentNode != null) ? m_parentNode.getChildNodes().item(
        m_parentNode.m_childList.indexOf(this) + 1) : null;
  }

  abstract public short getNodeType();

  public String getNodeValue() throws DOMException
  {
    return null;
  }

  public final Document getOwnerDocument()
  {
    return m_ownerDocument;
  }

  public Node getParentNode()
  {
    return m_parentNode;
  }

  public String getPrefix()
  {
    return null;
  }

  public Node getPreviousSibling()
  {
    // For the first child indexOf gives 0, so index -1 is requested and the node list returns
    // null.
    return (m_parentNode != null) ? m_parentNode.getChildNodes().item(
        m_parentNode.m_childList.indexOf(this) - 1) : null;
  }

  public boolean hasAttributes()
  {
    return false;
  }

  public final boolean hasChildNodes()
  {
    getChildNodes();

    return !m_childList.isEmpty();
  }

  public Node insertBefore(Node newChild, Node refChild) throws DOMException
  {
    throw new DOMException(DOMException.NOT_SUPPORTED_ERR,
        "Modification not supported");
  }

  public boolean isSupported(String feature, String version)
  {
    return false;
  }

  public final void normalize()
  {
    // do nothing
  }

  public Node removeChild(Node oldChild) throws DOMException
  {
    throw new DOMException(DOMException.NOT_FOUND_ERR, "no such child");
  }

  public Node replaceChild(Node newChild, Node oldChild) throws DOMException
  {
    throw new DOMException(DOMException.NOT_SUPPORTED_ERR,
        "Modification not supported");
  }

  public void setNodeValue(String value) throws DOMException
  {
    // do nothing
  }

  public void setPrefix(String prefix) throws DOMException
  {
    // do nothing
  }

  protected TokenAdapter getTokenAdapter()
  {
    return m_ownerDocument.getTokenAdapter();
  }

  protected final XQueryDOM_Node removeChildImp(XQueryDOM_Node oldChild)
      throws DOMException
  {
    // Loading the list first ensures pending children are present; identity, not equals, decides
    // the match.
    NodeList children = this.getChildNodes();
    for (int i = 0; i < children.getLength(); i++)
    {
      if (children.item(i) == oldChild)
      {
        // Clearing the parent lets the node be appended elsewhere without another detach step.
        m_childList.remove(i);
        oldChild.m_parentNode = null;
        return oldChild;
      }
    }
    throw new DOMException(DOMException.NOT_FOUND_ERR, "no such child");
  }

}
