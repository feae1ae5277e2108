/*
 * Joins the atomized items of the argument with no separator and parses the text as one XML
 * document. It returns that document's top-level children as items over the parsed buffer.
 */
package com.bea.xquery.runtime.nodes;

import com.bea.xquery.exceptions.XQRLException;
import com.bea.xquery.parsers.Parser;
import com.bea.xquery.runtime.core.ItemIterator;
import com.bea.xquery.runtime.util.ItemList;
import com.bea.xquery.runtime.util.TokenBuffer;
import com.bea.xquery.xdbc.Context;
import com.bea.xquery.xdbc.iterators.TokenIterator;

import java.io.StringReader;

/**
 * inlinedXML(string): the nodes of the XML text (the children of the document it is).
 */
public class InlinedXML extends ItemIterator
{
  public InlinedXML(Context context, TokenIterator[] args)
  {
    super(context, args);
  }

  protected ItemList evaluate(ItemList[] a) throws XQRLException
  {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < a[0].size(); i++) sb.append(a[0].atomize(i).toString());
    TokenBuffer b = ItemList.evaluate(Parser.createParser(new StringReader(sb.toString()), getContext())).getBuffer();
    ItemList out = new ItemList(b);
    // Starting at 1 and stopping before size - 1 skips the document's first and last tokens.
    // itemEnd then steps past each whole child, so an element with all its content is one item.
    for (int j = 1; j < b.size() - 1; j = ItemList.itemEnd(b, j, false)) out.add(j, ItemList.itemEnd(b, j, false));
    return out;
  }
}
