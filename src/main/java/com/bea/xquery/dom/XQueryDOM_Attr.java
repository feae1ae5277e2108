/*
 * Attribute node whose value lives in its child nodes. getValue joins the children's node values
 * and caches the result; setValue replaces all children with one text node and clears the cache.
 * The owning element sits in the inherited parent link but is exposed only through
 * getOwnerElement, as getParentNode and the sibling getters return null.
 */
package com.bea.xquery.dom;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class XQueryDOM_Attr extends XQueryDOM_Node implements Attr {
	public Node cloneNode(boolean deep) throws DOMException {
		return null;
	}
	public String getName() {
		return m_name;
	}
	public Node getNextSibling() {
		return null;
	}
	public short getNodeType() {
		return 2;
	}
	public String getNodeValue() throws DOMException {
		return getValue();
	}
	public Element getOwnerElement() {
		return (Element) super.getParentNode();
	}
	public Node getParentNode() {
		return null;
	}
	public Node getPreviousSibling() {
		return null;
	}
	public boolean getSpecified() {
		return true;
	}
	public String getValue() {
		// With no children the cache stays null, so null is returned and the children are checked
		// again on the next call. Children "a" and "b" give "ab".
		if (m_valueCache == null) {
			NodeList children;
			children = getChildNodes();
			switch (children.getLength()) {
			case 0:
				break;
			case 1:
				m_valueCache = children.item(0).getNodeValue();
				break;
			default:
				StringBuffer value;
				value = new StringBuffer();
				for (int i = 0; i < children.getLength(); i++) {
					value.append(children.item(i).getNodeValue());
				}
				m_valueCache = value.toString();
			}
		}
		return m_valueCache;
	}
	public void setNodeValue(String value) throws DOMException {
		setValue(value);
	}
	public void setValue(String value) throws DOMException {
		if (value == null) {
			throw new NullPointerException();
		}
		// Clearing the cache makes the next getValue rebuild from the new text node.
		m_childList.clear();
		m_childList.add(getOwnerDocument().createTextNode(value));
		m_valueCache = null;
	}
	XQueryDOM_Attr(XQueryDOM_Document owner, String name) {
		super(owner);
		if (name == null) {
			throw new NullPointerException();
		}
		m_name = name;
		m_valueCache = null;
	}
	private final String m_name;
	private String m_valueCache;
}
