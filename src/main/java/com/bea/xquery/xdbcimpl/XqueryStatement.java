package com.bea.xquery.xdbcimpl;

import com.bea.xquery.compiler.Expression;
import com.bea.xquery.compiler.QueryParser;
import com.bea.xquery.compiler.Variable;
import com.bea.xquery.exceptions.XQRLException;
import com.bea.xquery.exceptions.XQRLUserException;
import com.bea.xquery.iterators.TokenSourceWrapperIterator;
import com.bea.xquery.operators.ExternalFunction;
import com.bea.xquery.operators.Operator;
import com.bea.xquery.rewriting.Rewriter;
import com.bea.xquery.runtime.core.QueryIterator;
import com.bea.xquery.tokens.Token;
import com.bea.xquery.tokens.TokenFactory;
import com.bea.xquery.types.XQueryType;
import com.bea.xquery.util.Grapher;
import com.bea.xquery.util.HashFactory;
import com.bea.xquery.xdbc.Connection;
import com.bea.xquery.xdbc.Context;
import com.bea.xquery.xdbc.PreparedStatement;
import com.bea.xquery.xdbc.iterators.TokenIterator;
import com.bea.xquery.xdbc.iterators.TokenSource;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The statement of the engine. The compiled query (the plan: its context, expression tree and
 * external variables) is shared with the clones; the values bound are each statement's own.
 * Each executeQuery() generates new iterators from the plan, so results of a statement and of
 * its clones can be open at once.
 */
public class XqueryStatement implements PreparedStatement
{
  /**
   * What a statement shares with its clones, until one of them changes the type of a variable.
   */
  private static final class Plan
  {
    String m_query;
    Context m_context;
    Expression m_root;
    Map m_externals = new LinkedHashMap();
    boolean m_compiled;
    boolean m_rewritten;
    boolean m_shared;
  }

  public XqueryStatement(Connection connection, String query) throws XQRLException
  {
    m_connection = connection;
    if (query != null) prepare(query);
  }

  private XqueryStatement(XqueryStatement original)
  {
    m_connection = original.m_connection;
    m_plan = original.m_plan;
    m_bindings.putAll(original.m_bindings);
    m_functions.putAll(original.m_functions);
  }

  private void prepare(String query) throws XQRLException
  {
    m_plan = parse(query);
    m_bindings.clear();
    m_functions.clear();
  }

  private Plan parse(String query) throws XQRLException
  {
    Plan p = new Plan();
    p.m_query = query;
    p.m_context = new Context(m_connection.getContext());
    p.m_context.setStatement(this);
    p.m_root = new QueryParser(query, p.m_context, p.m_externals).parseModule();
    return p;
  }

  private Plan plan() throws XQRLException
  {
    if (m_plan == null) throw new XQRLUserException(4109);
    return m_plan;
  }

  public TokenIterator executeQuery(String query) throws XQRLException
  {
    prepare(query);
    return executeQuery();
  }

  public Set getExternalVariableNames() throws XQRLException
  {
    return new LinkedHashSet(plan().m_externals.keySet());
  }

  public void setInteger(String name, int value) throws XQRLException
  {
    bind(name, TokenFactory.createInteger(value), XQueryType.INTEGER);
  }

  public void setString(String name, String value) throws XQRLException
  {
    bind(name, TokenFactory.createString(value), XQueryType.STRING);
  }

  public void setDouble(String name, double value) throws XQRLException
  {
    bind(name, TokenFactory.createDouble(value), XQueryType.DOUBLE);
  }

  public void setFloat(String name, float value) throws XQRLException
  {
    bind(name, TokenFactory.createFloat(value), XQueryType.FLOAT);
  }

  public void setBoolean(String name, boolean value) throws XQRLException
  {
    bind(name, TokenFactory.createBoolean(value), XQueryType.BOOLEAN);
  }

  /**
   * A value not of the type that the query declares for the variable is an argument type error.
   */
  private void bind(String name, Token value, XQueryType type) throws XQRLException
  {
    Object declared = plan().m_context.getVariable(name);
    if (declared instanceof XQueryType && !type.isSubtypeOf((XQueryType)declared))
      throw new XQRLUserException(4102, name, declared, type);
    Variable v = (Variable)plan().m_externals.get(name);
    if (v != null && v.getVariableType() != type) setVariableType(name, type);
    m_bindings.put(name, value);
  }

  /**
   * A plan shared with clones is not changed: this statement gets its own, parsed again, with
   * the types of the shared one.
   */
  public void setVariableType(String name, XQueryType type) throws XQRLException
  {
    Plan p = plan();
    synchronized (p) {
      if (!p.m_externals.containsKey(name)) return;
      if (p.m_shared) {
        m_plan = parse(p.m_query);
        for (Iterator i = p.m_externals.values().iterator(); i.hasNext(); ) {
          Variable v = (Variable)i.next();
          ((Variable)m_plan.m_externals.get(v.getName())).setVariableType(v.getVariableType());
        }
      }
    }
    p = m_plan;
    synchronized (p) {
      ((Variable)p.m_externals.get(name)).setVariableType(type);
      p.m_compiled = false;
    }
  }

  public void setComplex(String name, TokenIterator value) throws XQRLException
  {
    m_bindings.put(name, value);
  }

  public void setComplex(String name, TokenSource value) throws XQRLException
  {
    setComplex(name, new TokenSourceWrapperIterator(plan().m_context, value));
  }

  public void setCurrentNodeType(XQueryType type) throws XQRLException
  {
    setVariableType("$$dot", type);
  }

  public void setCurrentNode(TokenIterator value) throws XQRLException
  {
    setComplex("$$dot", value);
  }

  /**
   * Binds the function for this statement (and the clones made from it after).
   */
  public void bindExternalFunction(String name, String className) throws XQRLException
  {
    int colon = name.indexOf(':');
    String uri = colon < 0 ? null : plan().m_context.getNamespaceURI(name.substring(0, colon));
    Operator op = plan().m_context.getFunction(TokenFactory.createQName(name.substring(colon + 1), uri));
    if (!(op instanceof ExternalFunction)) throw new XQRLUserException(4507, name);
    ExternalFunction f = new ExternalFunction(op.getName());
    try {
      f.bind(className);
    } catch (ClassNotFoundException e) {
      throw new XQRLUserException(4503, name, className);
    }
    m_functions.put(op.getName(), f);
  }

  public void compileQuery() throws XQRLException
  {
    Plan p = plan();
    synchronized (p) {
      if (!p.m_compiled) p.m_root.typecheck();
      if (!p.m_rewritten) {
        p.m_root = Rewriter.rewrite(p.m_root, p.m_context);
        p.m_root.typecheck();
        p.m_rewritten = true;
      }
      p.m_compiled = true;
    }
  }

  public TokenIterator executeQuery() throws XQRLException
  {
    compileQuery();
    Plan p = m_plan;
    synchronized (p) {
      return generate(p.m_root, p.m_context, p.m_externals.values());
    }
  }

  /**
   * A new root over new iterators for the expression, reading the bindings of the external
   * variables given. The iterators run in a context of this statement, with its external
   * functions.
   */
  protected TokenIterator generate(Expression root, Context context, Collection externals) throws XQRLException
  {
    context = new Context(context);
    context.setStatement(this);
    for (Iterator i = m_functions.values().iterator(); i.hasNext(); ) context.declareFunction((Operator)i.next());
    TokenIterator body = root.codeGen(context);
    Map refs = new LinkedHashMap();
    for (Iterator i = externals.iterator(); i.hasNext(); ) {
      Variable v = (Variable)i.next();
      refs.put(v.getName(), v.takeRTVariables());
    }
    return new QueryIterator(context, this, body, refs, root.getXQueryType());
  }

  public XQueryType getXQueryType() throws XQRLException
  {
    compileQuery();
    return m_plan.m_root.getXQueryType();
  }

  public PreparedStatement cloneStatement() throws XQRLException
  {
    plan().m_shared = true;
    return new XqueryStatement(this);
  }

  /**
   * The value bound to an external variable: a Token or a TokenIterator; null if none.
   */
  public Object getBinding(String name)
  {
    return m_bindings.get(name);
  }

  /**
   * The root of the expression tree (after compileQuery(), of the compiled tree).
   */
  public Expression getExpression() throws XQRLException
  {
    return plan().m_root;
  }

  /**
   * The query as text, with the declarations of its prolog.
   */
  public String toXQuery() throws XQRLException
  {
    return plan().m_context.toProlog() + plan().m_root.toString();
  }

  /**
   * Draws the expression tree: a node per expression, an edge to each subexpression.
   */
  public void draw(Grapher g) throws XQRLException
  {
    draw(plan().m_root, g, new int[1]);
  }

  private static String draw(Expression e, Grapher g, int[] count)
  {
    String n = "e" + (count[0]++);
    g.node(n);
    String cls = e.getClass().getName();
    g.attribute(n, "kind", cls.substring(cls.lastIndexOf('.') + 1));
    g.attribute(n, "expression", e.toString());
    g.attribute(n, "type", e.getXQueryType().toString());
    List children = e.getChildren();
    for (int i = 0; i < children.size(); i++) g.edge(n, draw((Expression)children.get(i), g, count), "" + i, "");
    return n;
  }

  private final Connection m_connection;
  private Plan m_plan;
  private final Map m_bindings = HashFactory.createSafeMap();
  private final Map m_functions = HashFactory.createSafeMap();
}
