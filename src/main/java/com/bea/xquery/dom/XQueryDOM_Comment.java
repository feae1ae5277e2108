/*
 * Comment node: character data with DOM node type 8, cloned by copying its text into a new comment
 * of the same owner.
 */
package com.bea.xquery.dom;

import org.w3c.dom.Comment;
import org.w3c.dom.DOMException;
import org.w3c.dom.Node;

public final class XQueryDOM_Comment extends XQueryDOM_CharacterData implements Comment {
	public Node cloneNode(boolean deep) throws DOMException {
		return new XQueryDOM_Comment((XQueryDOM_Document) getOwnerDocument(), getData());
	}
	public short getNodeType() {
		return 8;
	}
	XQueryDOM_Comment(XQueryDOM_Document owner, String data) {
		super(owner, data);
	}
}
