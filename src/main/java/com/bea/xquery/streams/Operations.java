/*
 * Integer operation codes for the stream; Dictionary writes ADD_ENTRY before each entry.
 */
package com.bea.xquery.streams;

public interface Operations {
	final static int ADD_ENTRY = 1000;
	final static int FLUSH_ENTRIES = 1001;
	final static int END_OF_STREAM = 1002;
}
