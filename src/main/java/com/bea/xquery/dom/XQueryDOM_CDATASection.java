/*
 * CDATA section: a text node reporting DOM node type 4, cloned by copying its data into a new
 * section of the same owner, whatever deep is.
 */
package com.bea.xquery.dom;

import org.w3c.dom.CDATASection;
import org.w3c.dom.DOMException;
import org.w3c.dom.Node;

public final class XQueryDOM_CDATASection extends XQueryDOM_Text implements CDATASection {
	public Node cloneNode(boolean deep) throws DOMException {
		return new XQueryDOM_CDATASection((XQueryDOM_Document) getOwnerDocument(), getData());
	}
	public short getNodeType() {
		return 4;
	}
	XQueryDOM_CDATASection(XQueryDOM_Document owner, String data) {
		super(owner, data);
	}
}
