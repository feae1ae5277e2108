package com.bea.xquery.xdbc.util;

import com.bea.xquery.exceptions.XQRLUserException;
import com.bea.xquery.types.XQueryType;
import com.bea.xquery.xdbc.Connection;
import com.bea.xquery.xdbc.DriverManager;
import com.bea.xquery.xdbc.PreparedStatement;
import com.bea.xquery.xdbc.iterators.TokenIterator;

import java.io.StringWriter;

import junit.framework.TestCase;

public class test_MaterializedQueryResults extends TestCase {
	public test_MaterializedQueryResults(String id) {
		super(id);
	}

	/**
	 * Static so the connection is fetched once and reused by every test instance; the statement
	 * and query are new per test.
	 */
	protected static Connection conn = null;
	protected PreparedStatement stmt = null;
	protected TokenIterator root = null;
	protected MaterializedQueryResults matres = null;
	protected TokenIterator iter = null;
	protected boolean excepted = false;

	protected final String TEST_DOCUMENT = "<test>sample</test>";

	public void setUp() throws Exception {
		// Cache the connection so we only get it once
		if (conn == null) {
			conn = DriverManager.getConnection();
		}
		// Create a data source over which to run queries
		stmt = conn.prepareStatement(TEST_DOCUMENT);
		root = stmt.executeQuery();
	}

	/**
	 * Closes only an object a test left open, so tests that close it themselves do not close it
	 * twice.
	 */
	public void tearDown() throws Exception {
		if (matres != null && matres.isOpen()) {
			matres.close();
		}
	}

	protected void createMatResults() throws Exception {
		matres = new MaterializedQueryResults(root);
	}

	protected void createEagerMatResults() throws Exception {
		matres = new MaterializedQueryResults(root, true);
	}

	public void testCreate() throws Exception {
		createMatResults();
	}

	public void testCreateEager() throws Exception {
		createEagerMatResults();
	}

	public void testOpenClose() throws Exception {
		createMatResults();
		assertTrue("MatResults starts closed!", matres.isOpen());
		matres.close();
		assertFalse("MatResults failed to close!", matres.isOpen());
	}

	public void testCreateIterator() throws Exception {
		createMatResults();
		iter = matres.createIterator();
		iter.open();
		iter.close();
	}

	/**
	 * The iterator was registered at creation, so open() after close() is still accepted.
	 */
	public void testLateIteratorOpen() throws Exception {
		createMatResults();
		iter = matres.createIterator();
		matres.close();
		iter.open();
		iter.close();
	}

	public void testGetResults() throws Exception {
		createMatResults();
		iter = matres.createIterator();
		StringWriter writer = new StringWriter();
		iter.open();
		Serializer serial = new Serializer(iter, writer);
		serial.process();
		iter.close();
		String results = writer.toString();
		assertEquals(TEST_DOCUMENT, results);
	}

	/**
	 * The iterator is never opened; getXQueryType() registers and deregisters around the call.
	 */
	public void testGetXQueryType() throws Exception {
		createMatResults();
		iter = matres.createIterator();
		assertEquals(XQueryType.ANYTYPE, iter.getXQueryType());
	}

	/**
	 * With no iterators registered, close() closes the source at once.
	 */
	public void testCloseUnderlying() throws Exception {
		createMatResults();
		// Ensure source not closed
		assertTrue(root.isOpen());
		// Close MatRes
		matres.close();
		// Ensure source closed underneath
		assertFalse("MatResults failed to close underlying iterator!",
					root.isOpen());
	}

	public void testCloseUnderlyingPart2() throws Exception {
		createMatResults();
		iter = matres.createIterator();
		TokenIterator iter2 = matres.createIterator();
		// Close the MatRes
		matres.close();
		// Ensure the underlying source is not closed
		assertTrue("MatResults closed underlying iterator too early!",
				   root.isOpen());
		// Close one reader
		iter.open();
		// The source stays open while iter2 is still registered.
		iter.close();
		// Ensure the underlying source is not closed
		assertTrue("MatResults closed underlying iterator too early!",
				   root.isOpen());
		// Close the other reader
		iter2.open();
		// Last registered iterator closed on a closed object, so cleanup() now closes the source.
		iter2.close();
		// Ensure the source is now closed
		assertFalse("MatResults failed to close underlying iterator!",
					root.isOpen());
	}

	/**
	 * getXQueryType() deregisters the only iterator, so cleanup() closes the source.
	 */
	public void testCloseUnderlyingWithGetXQueryType() throws Exception {
		createMatResults();
		iter = matres.createIterator();
		// Close the MatRes
		matres.close();
		// Do getXQueryType() on last alloc'd iterator
		iter.getXQueryType();
		// Ensure the underlying source is closed
		assertFalse("getXQueryType() failed to close underlying iterator!", root.isOpen());
	}

	public void testEagerCloseUnderlying() throws Exception {
		createEagerMatResults();
		// Ensure the source iterator was closed after eager materialization
		assertFalse("Eager MatRes failed to close underlying iterator!",
					root.isOpen());
	}

	/**
	 * Eager mode accepts re-registration after close(), so a second open() succeeds.
	 */
	public void testEagerIteratorReOpen() throws Exception {
		createEagerMatResults();
		iter = matres.createIterator();
		// Close the MatRes
		matres.close();
		// Open iterator once, close
		iter.open();
		iter.close();
		// Re-open iterator, close again
	    iter.open();
	    iter.close();
	}

	public void testEagerLateCreateIterator() throws Exception {
		createEagerMatResults();
		matres.close();
		iter = matres.createIterator();
		iter.open();
		iter.close();
	}

	public void testEagerGetType() throws Exception {
		createEagerMatResults();
		matres.close();
		iter = matres.createIterator();
		iter.getXQueryType();
		iter.open();
		iter.close();
		iter.open();
		iter.close();
	}

	/**
	 * close() deregistered the iterator, so the closed lazy object refuses the new registration
	 * with XQRLUserException.
	 */
	public void testLateIteratorReOpen() throws Exception {
		createMatResults();
		iter = matres.createIterator();
		// Open iterator once, close
		iter.open();
		iter.close();
		// Close MatResults
		matres.close();
		// Re-open iterator, expect an exception
		try {
			iter.open();
		} catch (XQRLUserException e) {
			excepted = true;
		}
		assertTrue("Was able to re-open() iterator after MatRes closed!", excepted);
	}

	/**
	 * The wrapper registers in its constructor, so createIterator() itself throws here.
	 */
	public void testTooLateCreateIterator() throws Exception {
		createMatResults();
		// Close MatRes
		matres.close();
		// Creating an iterator now should fail
		try {
			iter = matres.createIterator();
		} catch (XQRLUserException e) {
			excepted = true;
		}
		assertTrue("Was able to create iterator after MatRes closed!", excepted);
	}

	public void testTooLateOpenAfterGetType() throws Exception {
		createMatResults();
		iter = matres.createIterator();
		// Close MatResults
		matres.close();
		// This deregisters the iterator
		iter.getXQueryType();
		// Try to open iterator
		try {
			iter.open();
		} catch (XQRLUserException e) {
			excepted = true;
		}
		assertTrue("Was able to open iterator after getXQueryType() with MatRes closed!", excepted);
	}

}
