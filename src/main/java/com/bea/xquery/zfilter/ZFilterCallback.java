/*
 * Receives the outcome of filtering a document: results of one query, with or without a binding
 * ID, and errors for a whole document, for one query, or for one query and binding.
 */
package com.bea.xquery.zfilter;

import com.bea.xquery.xdbc.iterators.TokenIterator;

public interface ZFilterCallback {

    public void queryResults(String documentID, String queryID,
                             TokenIterator results);

    public void queryResults(String documentID, String queryID, String bindingID,
                             TokenIterator results);


    public void exceptionOccured(String documentID, Throwable t);
    public void exceptionOccured(String documentID, String queryID,
                                 Throwable t);
    public void exceptionOccured(String documentID, String queryID,
                                 String bindingID, Throwable t);

}
