package com.bea.xquery.xdbc.util;

import com.bea.xquery.exceptions.XQRLException;
import com.bea.xquery.exceptions.XQRLSystemException;
import com.bea.xquery.exceptions.XQRLUserException;
import com.bea.xquery.iterators.MaterializedTokenStream;
import com.bea.xquery.tokens.Token;
import com.bea.xquery.types.XQueryType;
import com.bea.xquery.util.HashFactory;
import com.bea.xquery.xdbc.iterators.TokenIterator;

import java.util.Set;

/**
 * MaterializedQueryResults represents the actual results of a query processed by
 * the XQuery processor. XQuery results are useful for re-iteration through the
 * results after the original source of the results has been closed (user connection
 * closed, processor parser object closed, etc). For example, doing the following will
 * execute normally:
 * <code>
 * Parser p = null;
 * MaterializedQueryResults res = null;
 * {
 * 		// Create an XQuery parser
 *      p = new Parser("document($foo)");
 *      // Assume that $foo is a document() node
 *      p.open();
 *      res = new MaterializedQueryResults(p);
 *      p.close();
 * }
 * // We destroyed the parser in the closing the provider, but the results
 * // of the query can be still reused
 * TokenIterator validResults = res.createIterator();
 * // Validate "foo" is valid xml
 * result = validate(validResults, "foo");
 * // Store "foo" in some storage database that accepts XML
 * store(database, "foo", validResults);
 * </code>
 */
public final class MaterializedQueryResults {
   /**
    * The underlying source of token elements to collect the materialized results.
    * Used to keep a reference on the real source of tokens so we may dispose of it
    * when it is closed by user, and everyone who is reading from the conection is
    * finished.</p>
    */
   private TokenIterator m_source;

   /**
    * The object which does the real work of storage of the materialized tokens.</p>
    **/
   private MaterializedTokenStream m_tokenStream;

   /**
    * True if the user has requested close() on this object. Otherwise false.</p>
    */
   private boolean m_closed;

   /**
    * True if the user has requested eager materialization of the results.
    * Otherwise false.</p>
    */
   private boolean m_eager;

   /**
    * Holds a reference to the active iterators on the query results. When we close()
    * an iterator, we will have to deregister it from this list so that special
    * close logic can be performed (to wit, closing the m_source when the MQR and
    * active readers have all been closed).</p>
    */
   private Set m_clients;

   /**
    * Constructs the materialized query result from a source iterator, pulling in
    * the data from the source into the materialized query results.</p>
    * <p>Any errors which occur while creating the store are not handled by
    * this object and are instead thrown up to the client.</p>
    *
    * <p>THIS CTOR makes the source LAZY.</p>
    *
    * @param inSource	The TokenIterator source of tokens to reproduce.
    * @throws XQRLException
    */
   public MaterializedQueryResults(TokenIterator inSource) throws XQRLException {
   	   // The one-argument form is lazy: the source stays open until this object and every
   	   // registered iterator are closed.
   	   this(inSource, false);
   }

   /**
    * Constructs the materialized query result from a source iterator, pulling in
    * the data from the source into the materialized query results.</p>
    * <p>Any errors which occur while creating the store are not handled by
    * this object and are instead thrown up to the client.</p>
    *
    * @param inSource	The TokenIterator source of tokens to reproduce.
    * @throws XQRLException
    */
   public MaterializedQueryResults(TokenIterator inSource, boolean inEager) throws XQRLException {
   	   // remember the source the tokens are read from
	   m_source = inSource;
       // put the client source in the open state
       m_source.open();
   	   // make the token store
   	   m_tokenStream = new MaterializedTokenStream(m_source, inEager);
   	   // Keep the mode: register() accepts any iterator in eager mode, even after close().
   	   m_eager = inEager;
   	   // In eager mode the stream is assumed to be fully read during construction, so the source
   	   // is closed here and cleanup() later finds it already closed.
   	   if (inEager) {
   	   	   // the client source is no longer needed
   	   	   m_source.close();
   	   }
   	   m_closed = false;
   	   m_clients = HashFactory.createSet();
   }

   /**
    * Create an iterator to iterate the MQR object. Multiple iterators can be
    * used on a MQR.
    * @return	A TokenIterator which allows iteration of the MQR.
    * @throws XQRLUserException
    * @throws XQRLSystemException
    */
   public TokenIterator createIterator() throws XQRLUserException, XQRLSystemException {
   	   // Use a cloned backing iterator (so callee's iterators don't cause conflicts),
   	   // but wrap it in our wrapper.
   	   return new QueryResultIterator(m_tokenStream.createIterator());
   }

   /**
    * This closes the MQR object, thereby disallowing creation of future iterators.
    * The source iterator (on which the MQR was constructed) is also closed once
    * no client iterators are registered.
    */
   public void close() throws XQRLException {
   	   // The flag must be set before cleanup(), which closes the source only once the object is
   	   // closed and no iterators remain registered.
   	   m_closed = true;
   	   cleanup();
   }

   /**
    * Tells if the MQR is still open (hasn't been closed yet).
    */
   public boolean isOpen() {
   	   // are we closed or not?
   	   return (! m_closed);
   }

   /**
    * <p>This forces a cleanup of the MQR token stream. If the MQR has been closed and
    * all client iterators have been closed, then the source iterator will be closed.</p>
    *
    * @throws XQRLException	if something fails.
    */
   private void cleanup() throws XQRLException {
   	   // The isOpen() check keeps an eager source, already closed in the constructor, from being
   	   // closed twice; m_source is never null after construction.
   	   if (m_source != null && m_source.isOpen() && m_closed && m_clients.size() == 0) {
   	   	   // when we have no clients, and are closed, then close our stream
   	   	   m_source.close();
   	   }
   }

   /**
    * This registers an iterator with us. MQR has special logic re: closing and
    * that work means we have to keep track of iterators that are allocated lest
    * a MQR close too early and cause harm for a client.
    * @param inIterator	The iterator to register.
    * @throws XQRLUserException
    */
   void register(QueryResultIterator inIterator) throws XQRLUserException {
   	   // Accepted when eager, when the iterator is already registered (an iterator created before
   	   // close() can still be opened), or while still open. A lazy object that is closed refuses
   	   // any iterator not already in the set.
   	   if (m_eager || m_clients.contains(inIterator) || !m_closed) {
   		   // Either we are eager, or we are going to be good and not register
   		   // our friend twice, or everything is okie dokie so register them.
		   m_clients.add(inIterator);
	   } else {
		   // A lazy MQR that has been closed accepts no new clients.
		   throw new XQRLUserException(2035);
	   }
   }

   /**
    * This deregisters an iterator with us. MQR has special logic re: closing and
    * that work means we have to keep track of iterators that are allocated.
    * @param inIterator	The iterator to deregister.
    * @throws XQRLException
    */
   void deRegister(QueryResultIterator inIterator) throws XQRLException {
   	   // A failed remove means the iterator was never registered or was already deregistered, so a
   	   // second close() on the same iterator throws 1039.
   	   if (m_clients.remove(inIterator)) {
   		   // It could be possible that the MQR object is closed, so run the cleanup
   		   // logic on every deRegister() call
   	   	   cleanup();
   	   } else {
   	   	   throw new XQRLSystemException(1039);
   	   }
   }

   /**
    * A wrapper class which can interpose a QueryResultIterator object between actual
    * users of MQR objects and the underlying TokenIterator implementation.
    */
   private final class QueryResultIterator implements TokenIterator {
   	   /**
   	    * The actual implementation of Iterator that will be proxied.
   	    */
   	   private TokenIterator m_iter;

       /**
        * Registering in the constructor is what makes createIterator() throw 2035 on a closed lazy
        * object. It also keeps the source open until this iterator is closed.
        */
       QueryResultIterator(TokenIterator inRealIterator) throws XQRLUserException {
       	   m_iter = inRealIterator;
       	   MaterializedQueryResults.this.register(this);
       }

       /**
        * Afterwards the iterator is no longer registered, even if it was registered before the
        * call. With the object closed, this can close the source, and a later open() is then
        * refused.
        */
       public XQueryType getXQueryType() throws XQRLException {
       	   // Register self, do operation, then de-reg self.
       	   MaterializedQueryResults.this.register(this);
       	   XQueryType return_type = m_iter.getXQueryType();
       	   MaterializedQueryResults.this.deRegister(this);
       	   return return_type;
       }

       /**
        * Register before opening the wrapped iterator, so a refused registration leaves it
        * unopened.
        */
       public void open() throws XQRLException {
       	   MaterializedQueryResults.this.register(this);
       	   m_iter.open();
       }

	   public boolean isOpen() {
	   		return m_iter.isOpen();
	   }

       public boolean hasNext() throws XQRLException {
           return m_iter.hasNext();
       }

	   public Token peekNext() throws XQRLException {
	    	   return m_iter.peekNext();
	   }

	   public Token next() throws XQRLException {
	   	   return m_iter.next();
	   }

	   public void skipToNextNode() throws XQRLException {
	   	   m_iter.skipToNextNode();
	   }

	   /**
	    * Each close() deregisters, so only the first close of an open iterator succeeds; the last
	    * one to close on a closed object triggers cleanup().
	    */
	   public void close() throws XQRLException {
	   	   m_iter.close();
	   	   MaterializedQueryResults.this.deRegister(this);
	   }

	   public void setName(String name) { m_iter.setName(name); }
	   public String getName() { return m_iter.getName(); }

	   public void setBeginTokenIndex(int i) {}
	   public void setEndTokenIndex(int i) {}
   }

}
