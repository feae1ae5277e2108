/*
 * Represents a document fragment as a document-derived node whose children are moved, not copied,
 * into a parent when the fragment is appended through appendChildImp.
 */
package com.bea.xquery.dom;

import org.w3c.dom.DOMException;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Node;

final public class XQueryDOM_DocumentFragment extends XQueryDOM_Document
    implements DocumentFragment
{

  public short getNodeType()
  {
    return DOCUMENT_FRAGMENT_NODE;
  }

  public Node cloneNode(boolean deep) throws DOMException
  {
    return null;
  }

  XQueryDOM_DocumentFragment()
  {
    super(null, null, null);
  }
}
