/*
 * Character storage for nodes such as comments: the data is one StringBuffer edited in place, and
 * each DOM text operation maps onto a StringBuffer call, with offset and count checks before
 * delete, replace and substring.
 */
package com.bea.xquery.dom;

import org.w3c.dom.CharacterData;
import org.w3c.dom.DOMException;

public abstract class XQueryDOM_CharacterData extends XQueryDOM_Node implements CharacterData {
	public final void appendData(String data) throws DOMException {
		m_data.append(data);
	}
	public final void deleteData(int offset, int count) throws DOMException {
		count = assertValidOffsetAndCount(offset, count);
		m_data.delete(offset, offset + count);
	}
	public final String getData() throws DOMException {
		return m_data.toString();
	}
	public final int getLength() {
		return m_data.length();
	}
	public final String getNodeValue() throws DOMException {
		return getData();
	}
	public final void insertData(int offset, String data) throws DOMException {
		// The offset here is checked only by StringBuffer.insert itself.
		m_data.insert(offset, data);
	}
	public final void replaceData(int offset, int count, String data) throws DOMException {
		count = assertValidOffsetAndCount(offset, count);
		m_data.replace(offset, offset + count, data);
	}
	public final void setData(String data) throws DOMException {
		// Replacing the whole range keeps the same final buffer instead of allocating a new one.
		m_data.replace(0, getLength(), data);
	}
	public final void setNodeValue(String value) throws DOMException {
		setData(value);
	}
	public final String substringData(int offset, int count) throws DOMException {
		count = assertValidOffsetAndCount(offset, count);
		return m_data.substring(offset, offset + count);
	}
	protected XQueryDOM_CharacterData(XQueryDOM_Document owner, String data) {
		super(owner);
		m_data = new StringBuffer(data);
	}
	private final int assertValidOffsetAndCount(int offset, int count) throws DOMException {
		// Offset must lie in 0..length and count must not be negative.
		if (offset < 0 || offset > getLength()) {
			throw new DOMException((short) 1, "offset out of range");
		}
		if (count < 0) {
			throw new DOMException((short) 1, "count is negative");
		}
		// A count reaching past the end is cut to what remains: with length 5, offset 3 and count
		// 10 the result is 2, so deleteData removes positions 3 and 4.
		return offset + count > getLength() ? getLength() - offset : count;
	}
	private final StringBuffer m_data;
}
