/*
 * One shared DOMImplementation, built in the static initializer behind a private constructor and
 * returned by XQueryDOM_Document.getImplementation.
 */
package com.bea.xquery.dom;

import org.w3c.dom.DOMException;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;

public final class XQueryDOM_DOMImplementation implements DOMImplementation {
	public static final XQueryDOM_DOMImplementation INSTANCE;
	public Document createDocument(String namespaceURI, String qualifiedName, DocumentType docType) throws DOMException {
		return null;
	}
	public DocumentType createDocumentType(String qualifiedNamed, String publicID, String systemID) throws DOMException {
		return null;
	}
	public boolean hasFeature(String feature, String version) {
		// The feature name matches in any case, the version exactly: ("xml", "2.0") is true,
		// ("XML", null) is false.
		return "XML".equalsIgnoreCase(feature) && ("1.0".equals(version) || "2.0".equals(version));
	}
	static {
		INSTANCE = new XQueryDOM_DOMImplementation();
	}
	private XQueryDOM_DOMImplementation() {
		super();
	}
}
