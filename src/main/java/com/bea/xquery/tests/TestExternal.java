/*
 * Acts as an external function for tests whose output never depends on its arguments: init parses
 * a fixed one-element document and opens it, then drains each argument iterator and discards the
 * values. fetchNext passes that document's tokens through one by one, and deinit closes it.
 */
package com.bea.xquery.tests;

import com.bea.xquery.exceptions.XQRLException;
import com.bea.xquery.iterators.FirstOrderIterator;
import com.bea.xquery.parsers.Parser;
import com.bea.xquery.tokens.Token;
import com.bea.xquery.xdbc.Context;
import com.bea.xquery.xdbc.iterators.TokenIterator;

import java.io.StringReader;

public class TestExternal extends FirstOrderIterator
{
	TokenIterator _resultIterator;
	public TestExternal(Context context, TokenIterator[] args)
	{
		super(context, args);
	}
	
	public void init() throws XQRLException
	{
		_resultIterator = Parser
		.createParser(new StringReader("<test>a</test>"), getContext());
		_resultIterator.open();
		
		// grab all the values and toss them
		for(int i = 0; i < m_subIters.length; i++)
		{
			TokenIterator subIter = m_subIters[i];
			
			while ( subIter.hasNext() )
			{
				subIter.next();
			}
		}
    }

	protected void deinit() throws XQRLException
	{
		_resultIterator.close();
    }

	protected Token fetchNext() throws XQRLException
	{
		return _resultIterator.next();
    }
}
