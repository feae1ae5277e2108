/*
 * Builds XQueryDOM nodes from a TokenIterator one tree level at a time. createDocument reads
 * tokens until one yields a node and returns the owning document. processTokens fills a given
 * parent with its direct children; tokens that belong deeper are kept in m_unusedTokens and
 * handed, through setCurrentParentTo, to the node being left whenever the current parent changes.
 * getNextToken asks the current parent for a stored token (getNextUnusedToken) before reading the
 * iterator.
 */
package com.bea.xquery.dom;

import com.bea.xquery.exceptions.XQRLException;
import com.bea.xquery.tokens.Base64Token;
import com.bea.xquery.tokens.BeginAttributeToken;
import com.bea.xquery.tokens.BeginDocumentToken;
import com.bea.xquery.tokens.BeginElementToken;
import com.bea.xquery.tokens.BooleanToken;
import com.bea.xquery.tokens.CommentToken;
import com.bea.xquery.tokens.DecimalToken;
import com.bea.xquery.tokens.DoubleToken;
import com.bea.xquery.tokens.FloatToken;
import com.bea.xquery.tokens.HexBinaryToken;
import com.bea.xquery.tokens.IntegerToken;
import com.bea.xquery.tokens.PCDataToken;
import com.bea.xquery.tokens.PIToken;
import com.bea.xquery.tokens.QNameToken;
import com.bea.xquery.tokens.StringToken;
import com.bea.xquery.tokens.TextToken;
import com.bea.xquery.tokens.Token;
import com.bea.xquery.tokens.URIToken;
import com.bea.xquery.xdbc.iterators.TokenIterator;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

final class TokenAdapter {
	/**
	 * Tokens that give no node are skipped: kind 8, and QName or URI tokens, since no attribute
	 * parent exists yet. Value tokens (kinds 12 to 18 and 20) throw here because
	 * assertElementOrAttribute fails with no parent. The method returns null if the iterator ends
	 * first. A begin-document token (kind 3) makes an XQueryDOM_Document that receives this
	 * adapter. Any other first node is created through getDocument, so the result is a new
	 * XQueryDOM_DocumentFragment and that node is not attached to it.
	 */
	public static Document createDocument(TokenIterator it) throws XQRLException {
		TokenAdapter ta;
		Token nextToken;
		ta = new TokenAdapter(it);
		for (;;) {
			nextToken = ta.getNextToken();
			if (nextToken == null) {
				return null;
			}
			Object node;
			node = ta.convertTokenToNode(nextToken);
			if (node != null) {
				break;
			}
		}
		return ta.m_document;
	}
	TokenAdapter(TokenIterator it) throws XQRLException {
		super();
		// The iterator is opened here, so it is open before any getNextToken call.
		it.open();
		m_currentDepth = 0;
		m_currentParent = null;
		m_document = null;
		m_tokenIterator = it;
	}
	/**
	 * m_currentDepth counts levels opened below newParent: kinds 1, 2 and 3 raise it, and kinds 4,
	 * 5 and 6 lower it. Only tokens at depth 0 (or depth 1 for other tokens when doAttributes is
	 * set) are turned into nodes; deeper ones go to m_unusedTokens.
	 */
	void processTokens(Node newParent, boolean doAttributes) throws DOMException, NoSuchElementException {
		m_currentDepth = 0;
		m_currentParent = (XQueryDOM_Node) newParent;
		// m_fudge sets where the run stops. It is 0 under a document or no parent, so the run
		// returns once depth falls below 1, after the top element closes. It is 1 under an
		// element, so the run returns only at depth -1, when the token closing newParent arrives.
		m_fudge = 1;
		if ((m_currentParent == null) || (m_currentParent instanceof Document)) {
			m_fudge = 0;
		}
		m_unusedTokens = new ArrayList();
		Token t = null;
		while ((t = getNextToken()) != null) {
			switch (t.getKind()) {
			case 1:
			case 3:
				// The test uses the depth before the increment. A first child element seen at 0 is
				// built and the depth becomes 1; its own child element is seen at 1 and is stored,
				// and the depth becomes 2.
				if (m_currentDepth++ >= 1) {
					m_unusedTokens.add(t);
					continue;
				}
				break;
			case 2:
				if ((m_currentDepth++ < 1) && (doAttributes)) break;
				m_unusedTokens.add(t);
				continue;
			case 6:
			case 4:
				// Closing a deeper level only stores the token. Closing depth 1 moves back to the
				// parent's parent, which also hands the stored tokens to the node being closed.
				if (m_currentDepth-- > 1) {
					m_unusedTokens.add(t);
				} else {
					setCurrentParentTo(m_currentParent.m_parentNode);
				}
				if ((m_currentDepth + m_fudge >= 1) && (m_currentParent != null)) {
					continue;
				}
				setCurrentParentTo(null);
				return;
			case 5:
				// With doAttributes off, every kind 5 token is stored. Otherwise only one at depth
				// 1 is acted on, and the run returns once depth plus m_fudge drops below 1.
				if ((m_currentDepth-- > 1) || (!doAttributes)) {
					m_unusedTokens.add(t);
					continue;
				}
				if (m_currentDepth + m_fudge < 1) {
					setCurrentParentTo(null);
					return;
				}
				setCurrentParentTo(m_currentParent.m_parentNode);
				break;
			default:
				// Other tokens are built at depth 0, also at depth 1 when doAttributes is set, and
				// are stored otherwise.
				if (m_currentDepth >= 1 + (doAttributes ? 1 : 0)) {
					m_unusedTokens.add(t);
				} else {
					break;
				}
				continue;
			}
			Node newNode;
			// A null result (kind 8, or a QName or URI token outside an attribute) adds nothing.
			newNode = convertTokenToNode(t);
			if (newNode == null) {
				continue;
			}
			switch (t.getKind()) {
			case 2:
				if (doAttributes) {
					((Element) m_currentParent).setAttributeNode((Attr) newNode);
				}
				break;
			case 3:
				break;
			default:
				((XQueryDOM_Node) newNode).m_parentNode = m_currentParent;
				m_currentParent.m_childList.add(newNode);
				break;
			}
			switch (t.getKind()) {
			case 2:
				if (!doAttributes) {
					continue;
				}
				newNode.getChildNodes();
				continue;
			case 1:
				// fall through
			case 3:
				// Only begin-element and begin-document nodes become the parent of the tokens that
				// follow; attributes do not.
				setCurrentParentTo(newNode);
				continue;
			default:
				continue;
			}
		}
		// Running out of tokens also hands any stored tokens to the last current parent.
		setCurrentParentTo(null);
	}
	private void assertElementOrAttribute() throws DOMException {
		if (!(m_currentParent instanceof Element || m_currentParent instanceof Attr)) {
			throw new DOMException((short) 3, "current parent must be either an element or an attribute");
		}
	}
	private Node convertTokenToNode(Token t) {
		switch (t.getKind()) {
		case 3:
			// One document per adapter; a second begin-document token raises HIERARCHY_REQUEST_ERR
			// (code 3).
			if (m_document != null) {
				throw new DOMException((short) 3, "document can't go inside another document");
			}
			m_document = new XQueryDOM_Document(((BeginDocumentToken) t).getBaseURI().getValue(), null, null);
			m_document.setTokenAdapter(this);
			return m_document;
		case 11:
			if (!(m_currentParent instanceof Attr)) {
				break;
			}
			return getDocument().createTextNode(((QNameToken) t).getName().getValue());
		case 21:
			if (!(m_currentParent instanceof Attr)) {
				break;
			}
			return getDocument().createTextNode(((URIToken) t).getValue());
		case 1:
			return getDocument().createElement(((BeginElementToken) t).getQName().getName().getValue());
		case 2:
			if (!(m_currentParent instanceof Element)) {
				throw new DOMException((short) 3, "attribute can't go inside another attribute");
			}
			return getDocument().createAttribute(((BeginAttributeToken) t).getQName().getName().getValue());
		case 13:
			// Typed values become text through their Java string form, so an IntegerToken of 42
			// gives "42" and a BooleanToken gives "true" or "false".
			assertElementOrAttribute();
			return getDocument().createTextNode(Boolean.toString(((BooleanToken) t).getValue()));
		case 14:
			assertElementOrAttribute();
			return getDocument().createTextNode(((DecimalToken) t).getValue().toString());
		case 20:
			assertElementOrAttribute();
			return getDocument().createTextNode(new String(((StringToken) t).getValue()));
		case 12:
			assertElementOrAttribute();
			return getDocument().createTextNode(new String(((Base64Token) t).getValue()));
		case 17:
			assertElementOrAttribute();
			return getDocument().createTextNode(new String(((HexBinaryToken) t).getValue()));
		case 18:
			assertElementOrAttribute();
			return getDocument().createTextNode(Long.toString(((IntegerToken) t).getValue()));
		case 15:
			assertElementOrAttribute();
			return getDocument().createTextNode(Double.toString(((DoubleToken) t).getValue()));
		case 16:
			assertElementOrAttribute();
			return getDocument().createTextNode(Float.toString(((FloatToken) t).getValue()));
		case 7:
			return getDocument().createComment(new String(((CommentToken) t).getContent().getValue()));
		case 9:
			return getDocument().createProcessingInstruction(((PIToken) t).getQName().getName().getValue(), new String(((PIToken) t).getContent().getValue()));
		case 19:
			return getDocument().createTextNode(new String(((PCDataToken) t).getValue()));
		case 10:
			return getDocument().createTextNode(new String(((TextToken) t).getContent().getValue()));
		// Kind 8 yields no node. Any kind not listed, including 4, 5 and 6, raises SYNTAX_ERR
		// (code 12).
		case 8:
			break;
		default:
			throw new DOMException((short) 12, new StringBuffer().append("unexpected token: ").append(t.toString()).toString());
		}
		return null;
	}
	private XQueryDOM_Document getDocument() {
		// Nodes created before any begin-document token get a fragment as owner. That fragment
		// then stays m_document, so a later begin-document token fails the check in
		// convertTokenToNode.
		if (m_document == null) {
			m_document = new XQueryDOM_DocumentFragment();
		}
		return m_document;
	}
	private Token getNextToken() throws NoSuchElementException {
		Token t = null;
		if (m_currentParent != null) {
			t = m_currentParent.getNextUnusedToken();
		}
		if (t == null) {
			try {
				if (m_tokenIterator.hasNext()) {
					t = m_tokenIterator.next();
					// The iterator is closed right after its last token is taken, and that token
					// is still returned.
					if (!m_tokenIterator.hasNext()) {
						m_tokenIterator.close();
					}
					return t;
				}
			} catch (XQRLException xe) {
				// The XQRLException is kept as the cause because this method only throws the
				// unchecked NoSuchElementException.
				NoSuchElementException nsee;
				nsee = new NoSuchElementException();
				nsee.initCause(xe);
				throw nsee;
			}
			return null;
		}
		return t;
	}
	private void setCurrentParentTo(Node newParent) {
		// Stored tokens belong to the parent being left: they become its m_unusedTokens list, or
		// are appended to the list it already has, and are dropped when there is no parent. A
		// fresh list follows because the old list object may now be owned by that node.
		if (!m_unusedTokens.isEmpty()) {
			if (m_currentParent != null) {
				if (m_currentParent.m_unusedTokens == null) {
					m_currentParent.m_unusedTokens = m_unusedTokens;
				} else {
					m_currentParent.m_unusedTokens.addAll(m_unusedTokens);
				}
			}
			m_unusedTokens = new ArrayList();
		}
		m_currentParent = (XQueryDOM_Node) newParent;
	}
	private final TokenIterator m_tokenIterator;
	private XQueryDOM_Document m_document;
	/**
	 * Created in processTokens, not in the constructor.
	 */
	private List m_unusedTokens;
	private XQueryDOM_Node m_currentParent;
	private int m_currentDepth;
	private int m_fudge;
}
