/*
 * Runs one background thread that evaluates prepared statements against one document at a time and
 * reports the outcomes through a callback. Callers edit the synchronized statements map, and
 * before a pass the thread copies that map if update_statements is set, so edits never touch a
 * pass in progress. processDocument hands a document over under status_lock and wakes the thread,
 * which reports completion to the owning plan afterwards. stopDocument and shutdown end a pass
 * between statements.
 */
package com.bea.xquery.zfilter;

import com.bea.xquery.exceptions.XQRLUserException;
import com.bea.xquery.tokens.BooleanToken;
import com.bea.xquery.tokens.Token;
import com.bea.xquery.types.XQueryType;
import com.bea.xquery.util.HashFactory;
import com.bea.xquery.xdbc.PreparedStatement;
import com.bea.xquery.xdbc.iterators.SimpleListIterator;
import com.bea.xquery.xdbc.iterators.TokenIterator;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

class Worker implements Runnable {

    /**
     * Held weakly so this worker does not keep its plan reachable; once the plan is collected,
     * completion is not reported.
     */
    protected WeakReference plan = null;
    protected Set documentVars = null;
    protected Thread worker = null;
    /**
     * Callers write statements under its own lock; only the worker thread iterates the copy.
     */
    protected Map statements, copy_statements;
    /**
     * Starts true so the first pass copies the map.
     */
    protected volatile boolean update_statements;
    protected String documentID;
    protected Map inputMap;
    protected ZFilterCallback cb;
    protected volatile boolean terminate = false;
    protected volatile boolean document_set = false;
    /**
     * Guards the document hand-off and the terminate signal between callers and the thread.
     */
    protected Object status_lock = new Object();
    protected volatile boolean stop_document = false;

    public Worker(XQRLFilterPlan owner) {

        documentVars = owner.getDocumentVars();
        plan = new WeakReference(owner);
        statements = HashFactory.createSafeMap();
        update_statements = true;

        // startup the worker
        worker = new Thread(this);
        worker.start();
    }


    /**
     * Waits up to 2000 ms and then interrupts. terminate is seen only while the thread is idle or
     * between statements, so a long statement can outlast the wait.
     */
    public void shutdown() {

        synchronized (status_lock) {
            terminate = true;
            status_lock.notify();
        }

        // wait manually in case interrupt() is ignored
        try {
            worker.join(2000);
        } catch (InterruptedException ignore) {
            Thread.currentThread().interrupt();
        }

        if (worker.isAlive()) {
            worker.interrupt();
        }
    }

    public void run() {

        while (true) {

            // wait for something to do
            synchronized (status_lock) {
                while (!document_set && !terminate) {
                    try {
                        status_lock.wait();
                    } catch (InterruptedException ignore) {
                        Thread.currentThread().interrupt();
                    }
                }

                // if we are done, terminate
                if (terminate) {
                    // Shutdown wins over a pending document, which is dropped without a report.
                    return;
                }
            }

            // if there are any statements changes, cause a copy update
            if (update_statements) {
                // Cleared before copying, so an edit that lands meanwhile sets it again and is
                // caught on the next pass.
                update_statements = false;

                synchronized (statements) {
                    copy_statements = HashFactory.createMap(statements);
                }
            }

            // process the statements
            processAllStatements();

            // remove the marker to accept more documents
            document_set = false;

            // inform plan document completed 
            XQRLFilterPlan owner = (XQRLFilterPlan) plan.get();
            if (owner != null) {
                // The plan can then return this worker to its idle pool.
                owner.documentComplete(documentID, this);
            }
        }
    }


    /**
     * Stops before the next statement once terminate or stop_document is set. Any Throwable from
     * one statement is reported, and the loop moves on.
     */
    private void processAllStatements() {
        Iterator iter = copy_statements.entrySet().iterator();
        StatementKey key = null;
        String queryID = null;
        String bindingID = null;

        while (iter.hasNext() && !terminate && !stop_document) {
            Map.Entry current = (Map.Entry) iter.next();
            key = (StatementKey) current.getKey();
            queryID = key.getQueryID();
            bindingID = key.getBindingID();
            PreparedStatement stmt = (PreparedStatement) current.getValue();
            TokenIterator root = null;
            try {
                Iterator docvar_iter = documentVars.iterator();

                while (docvar_iter.hasNext()) {
                    String docvar = (String) docvar_iter.next();
                    TokenIterator token_iter =
                            (TokenIterator) inputMap.get(docvar);

                    // A missing document variable gets a SimpleListIterator built from nulls, so
                    // each document variable is bound.
                    if (token_iter == null) {
                        token_iter = new SimpleListIterator(null, null);
                    }

                    stmt.setVariableType(docvar, XQueryType.NODE);
                    stmt.setComplex(docvar, token_iter);
                }

                root = stmt.executeQuery();
                root.open();
                // Opened only to peek at the first token, and closed before being passed on.
                Token first = root.peekNext();
                root.close();

                // An empty result or a leading boolean false is dropped; for example, false()
                // reports nothing, while an element result reaches queryResults.
                if (first == null || ((first instanceof BooleanToken) &&
                        !((BooleanToken) first).getValue())) {
                    // disregard empty or false results
                } else if (bindingID == null) {
                    cb.queryResults(documentID, queryID, root);
                } else {
                    cb.queryResults(documentID, queryID, bindingID, root);
                }
            } catch (Throwable t) {
                // close the result if it failed after it was opened
                try { if (root != null && root.isOpen()) root.close(); } catch (Throwable ignore) {}
                if (bindingID == null) {
                    cb.exceptionOccured(documentID, queryID, t);
                } else {
                    cb.exceptionOccured(documentID, queryID, bindingID, t);
                }
            }
        }
    }


    /**
     * A null binding ID matches only null, so (q, null) and (q, b) are separate entries; queryID
     * must be non-null.
     */
    private static class StatementKey {

        private String queryID = null;
        private String bindingID = null;

        public StatementKey(String queryID, String bindingID) {
            this.queryID = queryID;
            this.bindingID = bindingID;
        }


        public int hashCode() {

            // A null binding adds 0 to the hash.
            return (queryID.hashCode() +
                    (bindingID == null ? 0 : bindingID.hashCode()));
        }

        public boolean equals(Object other) {
            if (!(other instanceof StatementKey)) {
                return false;
            } else {
                StatementKey other_key = (StatementKey) other;

                return (queryID.equals(other_key.queryID) &&
                        (bindingID == null ? (other_key.bindingID == null) :
                                bindingID.equals(other_key.bindingID)));
            }
        }

        public String getQueryID() {
            return queryID;
        }

        public String getBindingID() {
            return bindingID;
        }

        public String toString() {
            return (queryID + "/" + bindingID);
        }

    }


    /**
     * Bind values go on this worker's own clone; an existing key's clone is replaced.
     */
    public void addStatement(String queryID, String bindingID,
                             PreparedStatement stmt, Map bindVars)
            throws Exception, XQRLUserException {

        // create key
        StatementKey key = new StatementKey(queryID, bindingID);

        // create clone, setting bindvars if necessary
        PreparedStatement clone = stmt.cloneStatement();

        if (bindVars != null) {
            XQRLFilterPlan.bindAllVars(clone, bindVars);
        }

        // set ourselves as a task
        synchronized (statements) {
            statements.put(key, clone);
            update_statements = true;
        }
    }

    public boolean removeStatement(String queryID, String bindingID) {

        // create key
        StatementKey key = new StatementKey(queryID, bindingID);

        // return true only if key already existed
        PreparedStatement stmt = (PreparedStatement) statements.get(key);
        // Returns false for an unknown key; a running pass still holds the removed statement until
        // that pass ends.
        if (stmt == null) {
            return false;
        } else {
            synchronized (statements) {
                statements.remove(key);
                update_statements = true;
            }

            return true;
        }
    }

    /**
     * The worker must be idle; a busy one throws Error instead of queueing the document.
     */
    public void processDocument(String documentID, Map inputMap,
                                ZFilterCallback cb) {

        synchronized (status_lock) {

            // if we are already processing a document, error
            if (document_set) {
                // the plan should never allow this
                throw new Error("Attempt to re-use busy Worker!");
            }

            this.documentID = documentID;
            this.inputMap = inputMap;
            this.cb = cb;
            document_set = true;
            // Cleared so a stop meant for the previous document does not cut this one short.
            stop_document = false;
            status_lock.notify();
        }
    }

    /**
     * Has effect only while a document is set; the statement being run finishes first.
     */
    public void stopDocument() {

        synchronized (status_lock) {
            if (document_set) {
                stop_document = true;
            }
        }
    }

}
