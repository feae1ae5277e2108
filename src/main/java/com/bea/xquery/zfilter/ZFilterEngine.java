/*
 * Hands out one lazily created shared engine whose only job is building a new XQRLFilterPlan for
 * each given set of document variable names.
 */
package com.bea.xquery.zfilter;

import com.bea.xquery.exceptions.XQRLException;

import java.util.Set;

public class ZFilterEngine
{
	protected static ZFilterEngine singleton = null;
	
	protected ZFilterEngine()
	{
		//do nothing
	}
	
	public static ZFilterEngine getInstance() throws XQRLException
	{
		if(singleton == null)
			singleton = new ZFilterEngine();
		return singleton;
	}
	
	public ZFilterPlan newZFilterPlan(Set documentVars) throws XQRLException
	{
		return new XQRLFilterPlan(documentVars);
	}

}
