package com.bea.xquery.compiler;

import com.bea.xquery.exceptions.XQRLException;
import com.bea.xquery.rewriting.Rule21;
import com.bea.xquery.runtime.core.RTVariable;
import com.bea.xquery.runtime.nodes.StepIterator;
import com.bea.xquery.types.XQueryType;
import com.bea.xquery.xdbc.Context;
import com.bea.xquery.xdbc.iterators.TokenIterator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A step of a path (kind 7): the nodes on an axis of each node of the input that pass the node
 * test and the predicates, in document order; or, with the axis FILTER (kind 8), the items of
 * the input that pass the predicates. Each predicate has its own context item variable $$dot.
 */
public class StepExpression extends Expression
{
  /**
   * @param axis   one of StepIterator's axes
   * @param test   one of StepIterator's node tests
   * @param uri    the namespace of a name test, "" for none; ignored if anyURI
   * @param local  the local name of a name test, null for *
   */
  public StepExpression(Context context, Expression input, int axis, int test, String uri, String local, boolean anyURI)
  {
    super(context);
    m_input = input;
    m_axis = axis;
    m_test = test;
    m_uri = uri;
    m_local = local;
    m_anyURI = anyURI;
  }

  /**
   * A predicate with the variables of its context item, position() and last().
   */
  public void addPredicate(ForLetVariable contextItem, Variable position, Variable last, Expression predicate)
  {
    m_predicateVars.add(contextItem);
    m_positionVars.add(position);
    m_lastVars.add(last);
    m_predicates.add(predicate);
  }

  /**
   * This step without its predicates, over another input.
   */
  StepExpression over(Expression input)
  {
    StepExpression s = new StepExpression(m_context, input, m_axis, m_test, m_uri, m_local, m_anyURI);
    s.m_prefix = m_prefix;
    return s;
  }

  /**
   * The prefix of the name test as the query wrote it, for toString().
   */
  public void setPrefix(String prefix)
  {
    m_prefix = prefix;
  }

  public Expression getInput()
  {
    return m_input;
  }

  public int getAxis()
  {
    return m_axis;
  }

  public List getPredicates()
  {
    return m_predicates;
  }

  public char getExpressionKind()
  {
    return m_axis == StepIterator.FILTER ? '\u0008' : '\u0007';
  }

  public List getChildren()
  {
    List l = new ArrayList();
    l.add(m_input);
    l.addAll(m_predicates);
    return l;
  }

  protected void setChild(int i, Expression e)
  {
    if (i == 0) m_input = e;
    else m_predicates.set(i - 1, e);
  }

  protected Collection getBoundVariables()
  {
    List l = new ArrayList(m_predicateVars);
    l.addAll(m_positionVars);
    l.addAll(m_lastVars);
    return l;
  }

  public boolean usesInsideLoop(Variable v)
  {
    for (int i = 0; i < m_predicates.size(); i++)
      if (((Expression)m_predicates.get(i)).usesVariable(v)) return true;
    return super.usesInsideLoop(v);
  }

  public boolean returnsResultsInDocOrder()
  {
    return m_axis != StepIterator.FILTER || m_input.returnsResultsInDocOrder();
  }

  public boolean returnsDuplicates()
  {
    return m_axis == StepIterator.FILTER && m_input.returnsDuplicates();
  }

  /**
   * A step gives its nodes in document order whatever the order of its input; a filter keeps
   * the order, which its predicates may use.
   */
  public Expression pushUnordered()
  {
    if (m_axis == StepIterator.FILTER) return this;
    Expression in = m_input.pushUnordered();
    if (in != m_input) Rule21.DONE = true;
    m_input = in;
    return this;
  }

  public XQueryType typecheck() throws XQRLException
  {
    m_input.typecheck();
    for (int i = 0; i < m_predicates.size(); i++) {
      ((Variable)m_predicateVars.get(i)).setVariableType(itemType());
      ((Variable)m_positionVars.get(i)).setVariableType(XQueryType.INTEGER);
      ((Variable)m_lastVars.get(i)).setVariableType(XQueryType.INTEGER);
      ((Expression)m_predicates.get(i)).typecheck();
    }
    return m_type = computeType();
  }

  private XQueryType itemType() throws XQRLException
  {
    if (m_axis == StepIterator.FILTER) return m_input.getXQueryType().primeType();
    if (m_axis == StepIterator.PARENT || m_axis == StepIterator.ROOT) return CompilerConstants.PARENT_TYPE.primeType();
    switch (m_test) {
    case StepIterator.ELEMENT:
      return m_local == null || m_anyURI ? XQueryType.ANYELEMENT :
        ElementExpression.elementType(com.bea.xquery.tokens.TokenFactory.createQName(m_local, m_uri));
    case StepIterator.ATTRIBUTE_TEST: return XQueryType.ANYATTRIBUTE;
    case StepIterator.TEXT: return XQueryType.TEXT;
    case StepIterator.DOCUMENT: return XQueryType.DOCUMENT;
    default: return XQueryType.NODE;
    }
  }

  protected XQueryType computeType() throws XQRLException
  {
    return XQueryType.starOf(itemType());
  }

  public TokenIterator codeGen(Context context) throws XQRLException
  {
    TokenIterator input = m_input.codeGen(context);
    TokenIterator[] preds = codeGen(m_predicates, context);
    RTVariable[][][] refs = new RTVariable[3][preds.length][];
    for (int i = 0; i < preds.length; i++) {
      refs[0][i] = ((Variable)m_predicateVars.get(i)).takeRTVariables();
      refs[1][i] = ((Variable)m_positionVars.get(i)).takeRTVariables();
      refs[2][i] = ((Variable)m_lastVars.get(i)).takeRTVariables();
    }
    return new StepIterator(context, input, m_axis, m_test, m_uri, m_local, m_anyURI, refs, preds);
  }

  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    boolean dot = m_input instanceof Variable && ((Variable)m_input).getName().equals("$$dot");
    String in = dot ? "" : m_input + "/";
    switch (m_axis) {
    case StepIterator.FILTER: sb.append(m_input instanceof StepExpression && ((StepExpression)m_input).m_axis == StepIterator.FILTER || dot ? "" + m_input : "(" + m_input + ")"); break;
    case StepIterator.PARENT: sb.append(in).append(".."); break;
    case StepIterator.ROOT: sb.append("root(").append(dot ? "." : "" + m_input).append(")"); break;
    case StepIterator.ATTRIBUTE: sb.append(in).append('@').append(test()); break;
    case StepIterator.CHILD: sb.append(in).append(test()); break;
    default: sb.append(in).append(AXES[m_axis]).append("::").append(test());
    }
    for (int i = 0; i < m_predicates.size(); i++) sb.append('[').append(m_predicates.get(i)).append(']');
    return sb.toString();
  }

  private String test()
  {
    if (m_test == StepIterator.ELEMENT || m_test == StepIterator.ATTRIBUTE_TEST)
      return (m_anyURI ? (m_local != null ? "*:" : "") : m_prefix != null ? m_prefix + ":" : m_uri.length() > 0 ? "{" + m_uri + "}" : "") +
             (m_local == null ? "*" : m_local);
    return TESTS[m_test];
  }

  private static final String[] AXES = {"", "child", "descendant", "descendant-or-self", "self", "attribute", "parent", "root"};
  private static final String[] TESTS = {"node()", "", "", "text()", "comment()", "processing-instruction()", "document-node()"};

  private Expression m_input;
  private final int m_axis;
  private final int m_test;
  private final String m_uri;
  private final String m_local;
  private final boolean m_anyURI;
  private String m_prefix;
  private final List m_predicateVars = new ArrayList();
  private final List m_positionVars = new ArrayList();
  private final List m_lastVars = new ArrayList();
  private final List m_predicates = new ArrayList();
}
