/*
 * Document node that also creates the node classes, passing itself as owner to all of them except
 * document fragments. Namespaced names are folded into one string, qualifiedName@namespaceURI, so
 * the NS create and lookup methods agree on that form. The document element is found lazily among
 * the children and cached until removed. The TokenAdapter given through setTokenAdapter is kept
 * for package code that reads it through getTokenAdapter.
 */
package com.bea.xquery.dom;

import java.util.ArrayList;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.DOMException;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.EntityReference;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;

public class XQueryDOM_Document extends XQueryDOM_Node implements Document {
	public final Node appendChild(Node newChild) throws DOMException {
		return appendChildImp((XQueryDOM_Node) newChild);
	}
	public Node cloneNode(boolean deep) throws DOMException {
		return null;
	}
	public final CDATASection createCDATASection(String data) throws DOMException {
		return new XQueryDOM_CDATASection(this, data);
	}
	public final Attr createAttribute(String name) throws DOMException {
		return new XQueryDOM_Attr(this, name);
	}
	public final Attr createAttributeNS(String namespaceURI, String qualifiedName) throws DOMException {
		// For example, namespace u with name p:a gives the attribute name p:a@u.
		return createAttribute(new StringBuffer().append(qualifiedName).append('@').append(namespaceURI).toString());
	}
	public final Comment createComment(String data) {
		return new XQueryDOM_Comment(this, data);
	}
	public final DocumentFragment createDocumentFragment() {
		return new XQueryDOM_DocumentFragment();
	}
	public final EntityReference createEntityReference(String name) throws DOMException {
		// The name is not passed on to the entity reference.
		return new XQueryDOM_EntityReference(this);
	}
	public final Element createElement(String tagName) throws DOMException {
		return new XQueryDOM_Element(this, tagName);
	}
	public final Element createElementNS(String namespaceURI, String qualifiedName) throws DOMException {
		return createElement(new StringBuffer().append(qualifiedName).append('@').append(namespaceURI).toString());
	}
	public final ProcessingInstruction createProcessingInstruction(String target, String data) throws DOMException {
		return new XQueryDOM_ProcessingInstruction(this, target, data);
	}
	public final Text createTextNode(String data) {
		return new XQueryDOM_Text(this, data);
	}
	public final DocumentType getDoctype() {
		return m_documentType;
	}
	public final Element getElementById(String id) {
		// Always raises NOT_SUPPORTED_ERR (code 9); no ID lookup is done.
		throw new DOMException((short) 9, "importNode() not supported");
	}
	public final NodeList getElementsByTagName(String tagName) {
		ArrayList elements;
		elements = new ArrayList();
		// The search starts at the document element and includes it; matches come in document
		// order. A document without an element has none.
		if (getDocumentElement() != null)
			findElements(elements, getDocumentElement(), tagName);
		return new XQueryDOM_NodeList(elements);
	}
	public final NodeList getElementsByTagNameNS(String namespaceURI, String qualifiedName) {
		return getElementsByTagName(new StringBuffer().append(qualifiedName).append('@').append(namespaceURI).toString());
	}
	public final DOMImplementation getImplementation() {
		return XQueryDOM_DOMImplementation.INSTANCE;
	}
	public final Element getDocumentElement() {
		if (m_documentElement == null) {
			// The first child of node type 1 becomes the document element. When there is none,
			// null is returned and the next call scans again.
			for (Node child = getFirstChild(); child != null; child = child.getNextSibling()) {
				if (child.getNodeType() == 1) {
					m_documentElement = (Element) child;
					break;
				}
			}
		}
		return m_documentElement;
	}
	public short getNodeType() {
		return 9;
	}
	public Node importNode(Node node, boolean deep) throws DOMException {
		// Always raises NOT_SUPPORTED_ERR (code 9).
		throw new DOMException((short) 9, "importNode() not supported");
	}
	public final Node removeChild(Node oldChild) throws DOMException {
		// a removed document element is looked for again
		if (oldChild == m_documentElement)
			m_documentElement = null;
		return removeChildImp((XQueryDOM_Node) oldChild);
	}
	XQueryDOM_Document(String namespaceURI, String qualifiedName, DocumentType docType) {
		// No owner document is passed to the node base. namespaceURI and qualifiedName are not
		// kept; only docType is.
		super(null);
		m_documentElement = null;
		m_documentType = docType;
		m_tokenAdapter = null;
	}
	/**
	 * Called from TokenAdapter.convertTokenToNode when a begin-document token creates this
	 * document.
	 */
	void setTokenAdapter(TokenAdapter ta) {
		m_tokenAdapter = ta;
	}
	protected final TokenAdapter getTokenAdapter() {
		return m_tokenAdapter;
	}
	/**
	 * Depth-first with each parent before its children, so matches come out in document order.
	 * Names are compared exactly with getNodeName, and only element children are descended into.
	 */
	private void findElements(ArrayList elements, Element e, String tagName) {
		int i;
		if (tagName.equals(e.getNodeName())) {
			elements.add(e);
		}
		NodeList children;
		children = e.getChildNodes();
		for (i = 0; i < children.getLength(); i++) {
			Node child;
			child = children.item(i);
			if (child.getNodeType() == 1) {
				findElements(elements, (Element) child, tagName);
			}
		}
	}
	private Element m_documentElement;
	private DocumentType m_documentType;
	private TokenAdapter m_tokenAdapter;
}
