package com.bea.xquery.operators;

import com.bea.xquery.exceptions.XQRLUserException;
import com.bea.xquery.tokens.QNameToken;
import com.bea.xquery.util.HashFactory;

import java.util.Set;

/** 
 * An ExternalFunction represents an external function call from the compiler's
 * point of view. The actual implementation of an external function can be
 * specified by binding the function to a Java class at runtime of the compiler.
 */

public class ExternalFunction extends Operator {
	private Class iterator;

	/**
	 * Create an ExternalFunction.
	 */
	public ExternalFunction(QNameToken name, String iteratorName)
			throws ClassNotFoundException {
		super(name);
		// The class is loaded eagerly, and ClassNotFoundException reaches the caller.
		iterator = Class.forName(iteratorName);
	}

	/**
	 * Create an ExternalFunction object that is not yet bound to a Java class
	 * The binding can be done later using {@link #bind}.
	 * 
	 * @param name
	 *            The Qname token that is used as name of the external function
	 * @see #bind
	 */
	public ExternalFunction(QNameToken name) {
		super(name);
	}

	/**
	 * Check whether this function is already bound to a Java class.
	 * 
	 * @return <code>true</code>iff the function is bound
	 * @see #bind
	 */
	public boolean isBound() {
		return iterator != null;
	}

	/**
	 * Check whether the external function is bound and if not throw an
	 * exception.
	 * 
	 * @exception XQRLUserException
	 *                The exception is thrown if no Java implementation (class)
	 *                is bound to this function.
	 * @see #isBound
	 */
	public void checkIfBound() throws XQRLUserException {
		// Error 4502 carries the function name.
		if (iterator == null)
			throw new XQRLUserException(4502, name);
	}

	/**
	 * Bind this function to an implementation.
	 * 
	 * @param iteratorName
	 *            The name of the Java class that implements this function
	 * @see #isBound
	 * @see #checkIfBound
	 */
	public void bind(String iteratorName) throws ClassNotFoundException {
		// Rebinding replaces the earlier class. If loading fails, the earlier binding is kept.
		iterator = Class.forName(iteratorName);
	}

	/**
	 * Overwrite the generic one.
	 */
	Set getUsedFunctions() {
		// An external function's body is unknown, so it reports no used functions. A new empty set
		// is returned on each call.
		return HashFactory.createSet(); // empty Set
	}

	/**
	 * Returns the CodeIterator
	 * 
	 * @return returns Class for the external function
	 */
	public Class getIterator() {
		return iterator;
	}

	/**
	 * overwrites usual toString method.
	 * 
	 * @return a String representation of the function including the name of
	 *         the iterator.
	 */
	public String toStringFull() {
		// The function must be bound, or iterator.getName() throws NullPointerException.
		return "\n external function " + name.toString() + "implemented by "
			+ iterator.getName() + "\n";
	}
}
