/*
 * Keeps named types, element declarations and attribute declarations in three maps keyed by
 * QNameToken, and resolves names through a chain of parent managers. A manager built with the
 * no-argument constructor chains to a shared root, which is created during class initialization
 * and filled with the built-in schema types. Lookups search the current manager first and then
 * each ancestor in turn, so a local entry hides one of the same name higher up. Adding any entry
 * also stamps its name onto the type through setQName.
 */
package com.bea.xquery.types;

import com.bea.xquery.schema.Constants;
import com.bea.xquery.tokens.QNameToken;
import com.bea.xquery.util.HashFactory;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;

public final class XQueryTypeManager implements Serializable
{
    private final Map m_typeNameToTypes = HashFactory.createSafeMap();
    private final Map m_elementNameToTypes = HashFactory.createSafeMap();
    private final Map m_attributeNameToTypes = HashFactory.createSafeMap();
    /**
     * Null only for the root, or when a caller passes null explicitly; a null parent ends every
     * lookup walk.
     */
    private final XQueryTypeManager m_parentManager;

    /**
     * The parent is the static root, which the static initializer has already built and filled
     * before any outside code can call this constructor.
     */
    public XQueryTypeManager() { this(m_rootManager); }
    public XQueryTypeManager(final XQueryTypeManager parent)
    {
	m_parentManager = parent;
    }

    /**
     * Replaces an earlier attribute of the same name in this manager only; ancestors keep theirs,
     * so a lookup from here now finds the new one first.
     */
    public void addAttribute(QNameToken name, XQueryType attribute)
    {
	m_attributeNameToTypes.put(name, attribute);
	attribute.setQName(name);
    }
    public void addElement(QNameToken name, XQueryType element)
    {
	m_elementNameToTypes.put(name, element);
	element.setQName(name);
    }
    /**
     * The key comes from the type's own name; a null name is rejected before any map is touched,
     * so no null key is ever stored here.
     */
    public void addNamedType(XQueryType t)
    {
	if (t.name() == null) { throw new NullPointerException(); }
	m_typeNameToTypes.put(t.name(), t);
	t.setQName(t.name());
    } // addNamedType

    public String attributesString() { return typesString(m_attributeNameToTypes); }
    public String elementsString() { return typesString(m_elementNameToTypes); }

    /**
     * Stops at the first manager whose map has the name, or after the root. For example, a child
     * of the root that has no local entry for a built-in type name misses locally, then finds it
     * in the root. Returns null if no manager in the chain has the name.
     */
    public XQueryType findAttribute(final QNameToken name)
    {
	XQueryType t = null;
	XQueryTypeManager m = this;

	while ((m != null) && (t == null)) {
	    t = (XQueryType)m.m_attributeNameToTypes.get(name);
	    m = m.m_parentManager;
	}

	return t;
    } // findAttribute

    public XQueryType findElement(final QNameToken name)
    {
	XQueryType t = null;
	XQueryTypeManager m = this;

	while ((m != null) && (t == null)) {
	    t = (XQueryType)m.m_elementNameToTypes.get(name);
	    m = m.m_parentManager;
	}

	return t;
    } // findElement

    public XQueryType findType(final QNameToken name)
    {
	XQueryType t = null;
	XQueryTypeManager m = this;

	while ((m != null) && (t == null)) {
	    t = (XQueryType)m.m_typeNameToTypes.get(name);
	    m = m.m_parentManager;
	}

	return t;
    } // findType

    public static XQueryTypeManager root() { return m_rootManager; }

    public String typesString() { return typesString(m_typeNameToTypes); }

    /**
     * The field initializer runs before the static block below, so the root already exists when
     * initBuiltInTypes fills it.
     */
    private static final XQueryTypeManager m_rootManager = new XQueryTypeManager(null);
    static {
	m_rootManager.initBuiltInTypes();
    } // static

    /**
     * Takes the key explicitly rather than reading it from t.name(); only initBuiltInTypes calls
     * it.
     */
    private void addType(QNameToken name, XQueryType t)
    {
	m_typeNameToTypes.put(name, t);
	t.setQName(name);
    } // addType

    /**
     * Registers each built-in schema type under its constant QName, and names the shared
     * XQueryType instance after it.
     */
    private void initBuiltInTypes()
    {
	addType(Constants.QName.ANYSIMPLETYPE, XQueryType.ANYSIMPLETYPE);
	addType(Constants.QName.ANYTYPE, XQueryType.ANYTYPE);
	addType(Constants.QName.ANYURI, XQueryType.ANYURI);
	addType(Constants.QName.BASE64BINARY, XQueryType.BASE64BINARY);
	addType(Constants.QName.BOOLEAN, XQueryType.BOOLEAN);
	addType(Constants.QName.BYTE, XQueryType.BYTE);
	addType(Constants.QName.DATE, XQueryType.DATE);
	addType(Constants.QName.DATETIME, XQueryType.DATETIME);
	addType(Constants.QName.DAYTIMEDURATION, XQueryType.DAYTIMEDURATION);
	addType(Constants.QName.DECIMAL, XQueryType.DECIMAL);
	addType(Constants.QName.DOUBLE, XQueryType.DOUBLE);
	addType(Constants.QName.DURATION, XQueryType.DURATION);
	addType(Constants.QName.ENTITY, XQueryType.ENTITY);
	addType(Constants.QName.FLOAT, XQueryType.FLOAT);
	addType(Constants.QName.GDAY, XQueryType.GDAY);
	addType(Constants.QName.GMONTH, XQueryType.GMONTH);
	addType(Constants.QName.GMONTHDAY, XQueryType.GMONTHDAY);
	addType(Constants.QName.GYEAR, XQueryType.GYEAR);
	addType(Constants.QName.GYEARMONTH, XQueryType.GYEARMONTH);
	addType(Constants.QName.HEXBINARY, XQueryType.HEXBINARY);
	addType(Constants.QName.ID, XQueryType.ID);
	addType(Constants.QName.IDREF, XQueryType.IDREF);
	addType(Constants.QName.INT, XQueryType.INT);
	addType(Constants.QName.INTEGER, XQueryType.INTEGER);
	addType(Constants.QName.LANGUAGE, XQueryType.LANGUAGE);
	addType(Constants.QName.LONG, XQueryType.LONG);
	addType(Constants.QName.NAME, XQueryType.NAME);
	addType(Constants.QName.NCNAME, XQueryType.NCNAME);
	addType(Constants.QName.NEGATIVEINTEGER, XQueryType.NEGATIVEINTEGER);
	addType(Constants.QName.NMTOKEN, XQueryType.NMTOKEN);
	addType(Constants.QName.NONNEGATIVEINTEGER, XQueryType.NONNEGATIVEINTEGER);
	addType(Constants.QName.NONPOSITIVEINTEGER, XQueryType.NONPOSITIVEINTEGER);
	addType(Constants.QName.NORMALIZEDSTRING, XQueryType.NORMALIZEDSTRING);
	addType(Constants.QName.NOTATION, XQueryType.NOTATION);
	addType(Constants.QName.POSITIVEINTEGER, XQueryType.POSITIVEINTEGER);
	addType(Constants.QName.QNAME, XQueryType.QNAME);
	addType(Constants.QName.SHORT, XQueryType.SHORT);
	addType(Constants.QName.STRING, XQueryType.STRING);
	addType(Constants.QName.TIME, XQueryType.TIME);
	addType(Constants.QName.TOKEN, XQueryType.TOKEN);
	addType(Constants.QName.UNSIGNEDBYTE, XQueryType.UNSIGNEDBYTE);
	addType(Constants.QName.UNSIGNEDINT, XQueryType.UNSIGNEDINT);
	addType(Constants.QName.UNSIGNEDLONG, XQueryType.UNSIGNEDLONG);
	addType(Constants.QName.UNSIGNEDSHORT, XQueryType.UNSIGNEDSHORT);
	addType(Constants.QName.YEARMONTHDURATION, XQueryType.YEARMONTHDURATION);
    } // initBuiltInTypes

    /**
     * Writes one "key -> value" line per entry, using each object's toString; the line order is
     * whatever order the map iterates in.
     */
    private String typesString(final Map map)
    {
	StringBuffer result = new StringBuffer();
	Iterator i = map.entrySet().iterator();
	while (i.hasNext()) {
	    Map.Entry e = (Map.Entry)i.next();
	    result.append(e.getKey()+" -> "+e.getValue()+'\n');
	}
	return result.toString();
    } // typesString

} // XQueryTypeManager
