/*
 * Defines a document filter. Queries register by ID, and value sets bind their variables under a
 * binding ID. Each document given to processDocument runs against every complete query, with
 * outcomes sent to the callback. stopProcessing and shutdown end work.
 */
package com.bea.xquery.zfilter;

import com.bea.xquery.exceptions.XQRLException;
import com.bea.xquery.xdbc.iterators.TokenIterator;

import java.util.Map;
import java.util.Set;

public interface ZFilterPlan
{	
	public void addQuery(String queryID, String query) throws Exception,
            XQRLException;
	public void removeQuery(String queryID) throws ZFilterPlanException;

	public void addValueSet(String queryID, String bindingID, Map nameValueMap) throws Exception,
            XQRLException;
	public void removeValueSet(String queryID, String bindingID) throws ZFilterPlanException;
	
	public Set getDocumentVars();

	public TokenIterator processDocument(String docID, Map inputMap, String docVariableName, ZFilterCallback cb);
	public void stopProcessing(String docID);

	public void shutdown();
	public boolean isShutdown();
	
	// Notes:
	// -document variables are single node variables

}
