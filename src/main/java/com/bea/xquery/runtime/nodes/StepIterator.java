package com.bea.xquery.runtime.nodes;

import com.bea.xquery.exceptions.XQRLException;
import com.bea.xquery.runtime.core.ItemIterator;
import com.bea.xquery.runtime.core.RTVariable;
import com.bea.xquery.runtime.indexes.IdIndex;
import com.bea.xquery.runtime.util.ItemList;
import com.bea.xquery.runtime.util.TokenBuffer;
import com.bea.xquery.runtime.util.Values;
import com.bea.xquery.tokens.BeginAttributeToken;
import com.bea.xquery.tokens.BeginElementToken;
import com.bea.xquery.tokens.QNameToken;
import com.bea.xquery.tokens.Token;
import com.bea.xquery.tokens.TokenFactory;
import com.bea.xquery.xdbc.Context;
import com.bea.xquery.xdbc.iterators.TokenIterator;

/**
 * A step of a path: for each node of the input, the nodes on the axis that pass the node test
 * and then the predicates (a number selects by position, anything else by its effective
 * boolean value), all in document order without repeats. With the axis FILTER the predicates
 * apply to the input's items as they are. Each predicate has references to its context item,
 * position() and last(). Nodes are found in the buffer that holds the input, or for parent and
 * root in that of an index of a source where it holds the node.
 */
public class StepIterator extends ItemIterator
{
  public static final int FILTER = 0, CHILD = 1, DESCENDANT = 2, DESCENDANT_OR_SELF = 3, SELF = 4,
    ATTRIBUTE = 5, PARENT = 6, ROOT = 7;
  public static final int NODE = 0, ELEMENT = 1, ATTRIBUTE_TEST = 2, TEXT = 3, COMMENT = 4, PI = 5, DOCUMENT = 6;

  public StepIterator(Context context, TokenIterator input, int axis, int test, String uri, String local,
                      boolean anyURI, RTVariable[][][] refs, TokenIterator[] predicates)
  {
    super(context, null);
    m_input = input;
    m_axis = axis;
    m_test = test;
    m_uri = uri;
    m_local = local;
    m_anyURI = anyURI;
    m_refs = refs;
    m_predicates = predicates;
  }

  /**
   * The indexes of the sources of the input, in which parent and root find nodes that are not
   * in the input's own buffer with their ancestors.
   */
  public void setIndexes(IdIndex[] indexes)
  {
    m_indexes = indexes;
  }

  protected void init() throws XQRLException
  {
    ItemList in = ItemIterator.items(m_input);
    if (m_axis == FILTER) {
      setResult(filter(in));
      return;
    }
    // the nodes that an index holds are taken in its buffer, the others in the input's
    ItemList[] parts = new ItemList[m_indexes == null ? 1 : m_indexes.length + 1];
    for (int i = 0; i < parts.length - 1; i++) {
      ItemList rest = new ItemList(in.getBuffer());
      parts[i] = step(m_indexes[i].locate(in, rest));
      in = rest;
    }
    parts[parts.length - 1] = step(in);
    ItemList out = parts.length == 1 ? parts[0] : ItemList.concat(parts);
    if (parts.length > 1) out.sortDistinct();
    setResult(out);
  }

  private ItemList step(ItemList in) throws XQRLException
  {
    ItemList out = new ItemList(in.getBuffer());
    for (int i = 0; i < in.size(); i++) {
      if (!in.isNode(i)) continue;
      ItemList candidates = new ItemList(in.getBuffer());
      axis(in.getBuffer(), in.start(i), in.end(i), candidates);
      candidates = filter(candidates);
      out.addAll(candidates, 0, candidates.size());
    }
    out.sortDistinct();
    return out;
  }

  private ItemList filter(ItemList l) throws XQRLException
  {
    for (int p = 0; p < m_predicates.length; p++) {
      ItemList kept = new ItemList(l.getBuffer());
      if (m_refs[2][p].length > 0) RTVariable.set(m_refs[2][p], ItemList.of(TokenFactory.createInteger(l.size())), 0, 1);
      for (int i = 0; i < l.size(); i++) {
        RTVariable.set(m_refs[0][p], l, i, i + 1);
        if (m_refs[1][p].length > 0) RTVariable.set(m_refs[1][p], ItemList.of(TokenFactory.createInteger(i + 1)), 0, 1);
        ItemList r = ItemList.evaluate(m_predicates[p]);
        if (r.size() == 1 && Values.isNumeric(r.first(0)) ? Values.toDouble(r.first(0)) == i + 1 : Values.ebv(r))
          kept.add(l.start(i), l.end(i));
      }
      l = kept;
    }
    return l;
  }

  /**
   * Adds the nodes on the axis of the node from s to e that pass the node test.
   */
  private void axis(TokenBuffer b, int s, int e, ItemList out)
  {
    int k = b.get(s).getKind();
    switch (m_axis) {
    case SELF:
      test(b, s, e, out);
      return;
    case PARENT:
    case ROOT:
      int p = parent(b, s);
      if (m_axis == ROOT) while (p >= 0 && parent(b, p) >= 0) p = parent(b, p);
      if (m_axis == ROOT && p < 0) p = s;
      if (p >= 0) test(b, p, ItemList.itemEnd(b, p, true), out);
      return;
    }
    if (k != Token.Kind.BEGIN_ELEMENT && k != Token.Kind.BEGIN_DOCUMENT) return;
    if (m_axis == DESCENDANT_OR_SELF) test(b, s, e, out);
    int j = s + 1;
    while (j < e - 1) {
      k = b.get(j).getKind();
      if (k == Token.Kind.NAMESPACE || k == Token.Kind.END_ELEMENT || k == Token.Kind.END_DOCUMENT || Token.Kind.isSimple(b.get(j))) j++;
      else if (k == Token.Kind.BEGIN_ATTRIBUTE) {
        int end = ItemList.itemEnd(b, j, true);
        if (m_axis == ATTRIBUTE) test(b, j, end, out);
        j = end;
      }
      else if (m_axis == ATTRIBUTE) return;
      else {
        int end = ItemList.itemEnd(b, j, true);
        test(b, j, end, out);
        j = m_axis == CHILD || k != Token.Kind.BEGIN_ELEMENT ? end : j + 1;
      }
    }
  }

  /**
   * The start of the node around the one at s, or -1.
   */
  private static int parent(TokenBuffer b, int s)
  {
    int depth = 0;
    for (int j = s - 1; j >= 0; j--) {
      int k = b.get(j).getKind();
      if (k == Token.Kind.END_ELEMENT || k == Token.Kind.END_ATTRIBUTE || k == Token.Kind.END_DOCUMENT) depth++;
      else if (k == Token.Kind.BEGIN_ELEMENT || k == Token.Kind.BEGIN_ATTRIBUTE || k == Token.Kind.BEGIN_DOCUMENT) {
        if (depth == 0) return j;
        depth--;
      }
    }
    return -1;
  }

  private void test(TokenBuffer b, int s, int e, ItemList out)
  {
    Token t = b.get(s);
    int k = t.getKind();
    boolean ok;
    switch (m_test) {
    case ELEMENT: ok = k == Token.Kind.BEGIN_ELEMENT && name(((BeginElementToken)t).getQName()); break;
    case ATTRIBUTE_TEST: ok = k == Token.Kind.BEGIN_ATTRIBUTE && name(((BeginAttributeToken)t).getQName()); break;
    case TEXT: ok = k == Token.Kind.TEXT; break;
    case COMMENT: ok = k == Token.Kind.COMMENT; break;
    case PI: ok = k == Token.Kind.PI; break;
    case DOCUMENT: ok = k == Token.Kind.BEGIN_DOCUMENT; break;
    default: ok = k != Token.Kind.NAMESPACE && !Token.Kind.isSimple(t);
    }
    if (ok) out.add(s, e);
  }

  private boolean name(QNameToken q)
  {
    if (m_local != null && !m_local.equals(q.getName().getValue())) return false;
    return m_anyURI || m_uri.equals(q.getURI() == null ? "" : q.getURI().getValue());
  }


  protected TokenIterator[] getInputs()
  {
    TokenIterator[] l = new TokenIterator[m_predicates.length + 1];
    l[0] = m_input;
    System.arraycopy(m_predicates, 0, l, 1, m_predicates.length);
    return l;
  }

  private final TokenIterator m_input;
  private final int m_axis;
  private final int m_test;
  private final String m_uri;
  private final String m_local;
  private final boolean m_anyURI;
  private final RTVariable[][][] m_refs;
  private final TokenIterator[] m_predicates;
  private IdIndex[] m_indexes;
}
