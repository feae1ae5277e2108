/*
 * Signals misuse of a filter plan, such as unknown queries or bad bind values.
 */
package com.bea.xquery.zfilter;

import com.bea.xquery.exceptions.XQRLException;

public class ZFilterPlanException extends XQRLException
{

	public ZFilterPlanException(String message)
	{
		super(message);
	}
	
	public ZFilterPlanException()
	{
		super();
	}
}
