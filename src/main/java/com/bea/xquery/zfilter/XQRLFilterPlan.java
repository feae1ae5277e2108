package com.bea.xquery.zfilter;

import com.bea.xquery.exceptions.XQRLException;
import com.bea.xquery.exceptions.XQRLUserException;
import com.bea.xquery.types.XQueryType;
import com.bea.xquery.util.HashFactory;
import com.bea.xquery.xdbc.Connection;
import com.bea.xquery.xdbc.DriverManager;
import com.bea.xquery.xdbc.PreparedStatement;
import com.bea.xquery.xdbc.iterators.TokenIterator;
import com.bea.xquery.xdbc.util.MaterializedQueryResults;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Keeps a pool of NUM_THREADS workers, and each worker holds its own copy of every complete query.
 * Each document goes to one idle worker, which runs all queries against it and reports through the
 * callback.
 */
public class XQRLFilterPlan implements ZFilterPlan {

    /**
     * Read only in the constructor, so changing it affects only plans created afterwards.
     */
    public static int NUM_THREADS = 20;

    protected boolean plan_shutdown = false;
    protected Set documentVars = null;
    protected Map queries = null;
    protected List all_workers = null;
    protected List idle_workers = null;
    protected Map active_workers = null;
    protected Map active_mat_results = null;
    protected Connection conn = null;

    public XQRLFilterPlan(Set documentVars) throws XQRLException {

        this.documentVars = HashFactory.createSet(documentVars);
        this.conn = DriverManager.getConnection();

        queries = HashFactory.createSafeMap();

        all_workers = new Vector();
        idle_workers = new Vector();
        active_workers = HashFactory.createSafeMap();
        active_mat_results = HashFactory.createSafeMap();

        int i = NUM_THREADS;

        while (--i >= 0) {
            Worker worker = new Worker(this);
            all_workers.add(worker);
            idle_workers.add(worker);
        }
    }

    /**
     * Stops the worker threads if the caller never did. The workers hold only a weak reference, so
     * this object can become collectable.
     */
    public void finalize() {

        if (!plan_shutdown) {
            shutdown();
        }
    }

    public void shutdown() {

        synchronized (idle_workers) {
            idle_workers.clear();
            // Set under the idle_workers lock so that documentComplete stops returning workers to
            // the pool, and callers waiting for a worker learn that none will come.
            plan_shutdown = true;
            idle_workers.notifyAll();
        }

        Iterator iter = all_workers.iterator();

        while (iter.hasNext()) {
            Worker worker = (Worker) iter.next();
            worker.shutdown();
        }

    }

    public boolean isShutdown() {

        return plan_shutdown;
    }

    public void addQuery(String queryID, String query)
            throws Exception, XQRLException {

        // create a prepared statement and add it to the queries list
        PreparedStatement stmt = conn.prepareStatement(query);
        // Stored before the completeness check, so addValueSet can find a query that still has
        // unbound variables.
        queries.put(queryID, stmt);

        // check for document var variables, and if there are any
        // set their type to NODE;
        if (documentVars != null) {
            Set queryVars = stmt.getExternalVariableNames();
            Iterator iter = documentVars.iterator();

            while (iter.hasNext()) {
                String var = (String) iter.next();

                // Only variables this query actually declares are typed as NODE.
                if (queryVars.contains(var)) {
                    stmt.setVariableType(var, XQueryType.NODE);
                }
            }
        }

        // add query to workers if nothing remaining to be added
        addStatementToWorkersIfComplete(queryID, null, null);

    }

    /**
     * Removes only the form registered without a binding ID. Value sets keep running, and the
     * prepared statement stays in queries.
     */
    public void removeQuery(String queryID)
            throws ZFilterPlanException {

        // remove statement from all workers
        removeStatementFromWorkers(queryID, null);

    }

    public void addValueSet(String queryID, String bindingID, Map nameValueMap)
            throws Exception, XQRLException {

        // make sure query exists
        PreparedStatement stmt = (PreparedStatement) queries.get(queryID);

        if (stmt == null) {
            throw new ZFilterPlanException("Unknown query ID " + queryID);
        }

        // and valuSet is not empty
        if (nameValueMap.size() == 0) {
            throw new ZFilterPlanException("Empty nameValueMap");
        }

        // try to add query to workers, if not complete, fail
        boolean complete =
                addStatementToWorkersIfComplete(queryID, bindingID, nameValueMap);

        if (!complete) {
            throw new ZFilterPlanException("Attempt to add ValueSet for query " +
                    queryID + " with incomplete set of bind variables");
        }
    }

    public void removeValueSet(String queryID, String bindingID)
            throws ZFilterPlanException {

        // remove statement from all workers
        removeStatementFromWorkers(queryID, bindingID);

    }

    /**
     * Installs the statement on every worker and returns true only when bindVars plus the document
     * variables cover all external variables. Otherwise it returns false and installs nothing.
     */
    private boolean addStatementToWorkersIfComplete
            (String queryID, String bindingID, Map bindVars)
            throws Exception, XQRLException {

        // get query stmt
        PreparedStatement stmt = (PreparedStatement) queries.get(queryID);

        // retrieve the set of unspecified vars from the statement
        synchronized (stmt) {
            // Locked on the shared statement because binding and compiling below change it.
            Set vars = stmt.getExternalVariableNames();

            // make sure all the values specified in the nameValueMap are
            // actual bind variables
            if (bindVars != null && !vars.containsAll(bindVars.keySet())) {
                throw new ZFilterPlanException("Attempt to add ValueSet for query " +
                        queryID + " (binding ID " + bindingID +
                        ") with illegal bind variables");
            }

            // remove all bound variables specified in nameValueMap
            if (bindVars != null) {
                vars.removeAll(bindVars.keySet());
            }

            // remove all the variables that are marked as our document variables
            if (documentVars != null) {
                vars.removeAll(documentVars);
            }

            // if the set is empty, go
            if (vars.size() == 0) {
                // bind all var, if necessary
                if (bindVars != null) {
                    // The shared statement is bound so compileQuery sees the values; each worker
                    // then binds its own clone again.
                    bindAllVars(stmt, bindVars);
                }

                // compile the query
                stmt.compileQuery();

                // add query to all workers
                Iterator iter = all_workers.iterator();

                while (iter.hasNext()) {
                    Worker worker = (Worker) iter.next();
                    // Compiled before this loop, so each worker's clone is taken from the compiled
                    // statement.
                    worker.addStatement(queryID, bindingID, stmt, bindVars);
                }

                return true;
            } else {
                return false;
            }
        }
    }


    /**
     * Accepts only Boolean, Integer, Double, Float, String and TokenIterator values. Any other
     * type, Long for example, is rejected.
     */
    protected static void bindAllVars(PreparedStatement stmt, Map bindVars)
            throws XQRLException {

        // process all bind vars
        Iterator iter = bindVars.keySet().iterator();
        while (iter.hasNext()) {
            String key = (String) iter.next();
            Object value = bindVars.get(key);

            try {
                if (value instanceof Boolean) {
                    stmt.setBoolean(key, ((Boolean) value).booleanValue());
                } else if (value instanceof Integer) {
                    stmt.setInteger(key, ((Integer) value).intValue());
                } else if (value instanceof Double) {
                    stmt.setDouble(key, ((Double) value).doubleValue());
                } else if (value instanceof Float) {
                    stmt.setFloat(key, ((Float) value).floatValue());
                } else if (value instanceof String) {
                    stmt.setString(key, value.toString());
                } else if (value instanceof TokenIterator) {
                    stmt.setComplex(key, (TokenIterator) value);
                } else {
                    throw new ZFilterPlanException("Attempt to add ValueSet with " +
                            "unsupported value of type " +
                            value.getClass().getName());
                }
            } catch (XQRLUserException ue) {
                // report argument type errors as plan exceptions
                if (ue.getCode() == 4102) {
                    throw new ZFilterPlanException(ue.getMessage());
                } else {
                    throw ue;
                }
            }
        }
    }

    private void removeStatementFromWorkers(String queryID, String bindingID)
            throws ZFilterPlanException {

        // remove query to all workers
        Iterator iter = all_workers.iterator();
        // Example: if 3 of 20 workers lack the key, the other 17 still remove it, and a single
        // exception is thrown afterwards.
        boolean failure = false;

        while (iter.hasNext()) {
            Worker worker = (Worker) iter.next();

            // always try to remove (do not short circuit)
            if (!worker.removeStatement(queryID, bindingID)) {
                failure = true;
            }
        }

        if (failure) {
            throw new ZFilterPlanException("Attempt to remove query `" +
                    queryID +
                    (bindingID == null ? " " :
                            "'/binding `" + bindingID) +
                    "' which was not previously added");
        }
    }

    public Set getDocumentVars() {

        return documentVars;
    }

    public TokenIterator processDocument(String docID, Map inputMap,
                                         String docVariableName, ZFilterCallback cb) {
        // Without a callback there is nowhere to report results or errors, so the document is
        // ignored.
        if (cb == null) return null;

        // done with current document, if there is one
        Worker worker = (Worker) active_workers.get(docID);
        // Resubmitting a document ID stops the earlier run between statements; the new run gets a
        // separate worker.
        if (worker != null) worker.stopDocument();

        String error_msg = null;
        Throwable error_throw = null;

        // sanity check for argument
        if (inputMap == null) {
            error_msg = "Null inputMap passed to processDocument()";
        } else if (inputMap.size() == 0) {
            error_msg = "Empty inputMap passed to processDocument()";
        } else if (!documentVars.containsAll(inputMap.keySet())) {
            error_msg = "Invalid variables passed in inputMap";
        } else {
            Iterator var_iter = inputMap.values().iterator();

            while (var_iter.hasNext()) {
                if (!(var_iter.next() instanceof TokenIterator)) {
                    error_msg = "Invalid value (non-TokenIterator) passed in inputMap";
                    break;
                }
            }
        }

        // grab a document iterator
        TokenIterator doc_iter = null;

        if (error_msg != null) {
            // disregard
        } else {
            TokenIterator in_doc_iter =
                    (TokenIterator) inputMap.get(docVariableName);

            if (in_doc_iter == null) {
                error_msg = "Invalid docVariableName passed to processDocument()";
            } else {
                // remember we have to close ourselves
                try {
                    // materialize our potentially in-line iterator
                    MaterializedQueryResults mat_results =
                            new MaterializedQueryResults(in_doc_iter, false);

                    // save and create results to hand back
                    active_mat_results.put(docID, mat_results);
                    // The caller's iterator and the worker's iterator are separate iterators over
                    // the same results, which documentComplete closes.
                    doc_iter = mat_results.createIterator();

                    // create a new input map to hand to workers that replaces the
                    // document variable with the materialized results we just created
                    inputMap = HashFactory.createMap(inputMap);
                    inputMap.put(docVariableName, mat_results.createIterator());

                } catch (Throwable t) {
                    error_throw = t;
                }
            }
        }

        // if there are no errors, process document
        if (error_msg == null && error_throw == null) {

            // get next idle worker, or block until one comes available
            synchronized (idle_workers) {
                // Blocks the caller until some worker finishes a document. An interrupt does not
                // end the wait; it is restored once the wait is over.
                boolean interrupted = false;
                while (idle_workers.size() == 0) {
                    // a plan that is shut down has no workers left to give
                    if (plan_shutdown) {
                        cb.exceptionOccured(docID, new ZFilterPlanException(
                                "processDocument() called on a plan that is shut down"));
                        return doc_iter;
                    }
                    try {
                        idle_workers.wait();
                    } catch (InterruptedException ignore) {
                        interrupted = true;
                    }
                }
                if (interrupted) Thread.currentThread().interrupt();

                worker = (Worker) idle_workers.remove(0);
            }

            // set it as active
            active_workers.put(docID, worker);

            // and hand it the document
            worker.processDocument(docID, inputMap, cb);

            // all is good, return
            return doc_iter;

        } else {

            // we had errors, invoke callback and return the document iterator
            cb.exceptionOccured(docID, (error_throw != null ? error_throw :
                    new ZFilterPlanException(error_msg)));
            // doc_iter is null for validation errors. It is non-null only if the failure happened
            // after materialization.
            return doc_iter;
        }
    }

    /**
     * Runs on the worker's thread after each document.
     */
    protected void documentComplete(String docID, Worker worker) {

        // return worker to idle list and remove from active list, unless a later run of the same
        // document ID has taken its place there
        MaterializedQueryResults mat_results = active_workers.remove(docID, worker) ?
                (MaterializedQueryResults) active_mat_results.remove(docID) : null;
        if (mat_results != null) {
            try {
                mat_results.close();
            } catch (XQRLException ex1) {
                System.err.println("Unusual error closing MaterializedQueryResults:");
                ex1.printStackTrace();
            }
        }

        // return early if plan stopped
        if (plan_shutdown) return;

        // and put the worker back in idle workers pool
        if (worker != null) {
            // notify wakes one waiting caller, matching the single worker returned to the pool.
            synchronized (idle_workers) {
                idle_workers.add(worker);
                idle_workers.notify();
            }
        }
    }

    public void stopProcessing(String docID) {

        // stop an active process
        Worker worker = (Worker) active_workers.get(docID);
        // A stopped worker still passes through documentComplete and returns to the pool.
        if (worker != null) worker.stopDocument();
    }

}
