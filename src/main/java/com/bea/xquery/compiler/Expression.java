package com.bea.xquery.compiler;

import com.bea.xquery.exceptions.XQRLException;
import com.bea.xquery.types.XQueryType;
import com.bea.xquery.util.HashFactory;
import com.bea.xquery.xdbc.Context;
import com.bea.xquery.xdbc.iterators.TokenIterator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A node of a compiled query. The kinds (getExpressionKind) are: 1 constant, 2 first-order (a
 * call of an operator), 3 FLWR, 4 if, 5 element constructor, 6 attribute constructor, 7 path
 * step, 8 filter, 9 quantified, 10 sort, 11 variable reference. Subclasses give their direct
 * subexpressions through getChildren() and setChild(); the traversals here work on those.
 */
public abstract class Expression
{
  protected Expression(Context context)
  {
    m_context = context;
  }

  public abstract char getExpressionKind();

  /**
   * The direct subexpressions, in order; a variable's sequence is its binder's child.
   */
  public List getChildren()
  {
    return new ArrayList();
  }

  protected void setChild(int i, Expression e)
  {
  }

  /**
   * The variables that this expression binds for its subexpressions.
   */
  protected Collection getBoundVariables()
  {
    return null;
  }

  public boolean usesVariable(Variable v)
  {
    for (Iterator i = getChildren().iterator(); i.hasNext(); )
      if (((Expression)i.next()).usesVariable(v)) return true;
    return false;
  }

  /**
   * Whether v is read more than once per evaluation of this expression: inside the body of a
   * loop.
   */
  public boolean usesInsideLoop(Variable v)
  {
    for (Iterator i = getChildren().iterator(); i.hasNext(); )
      if (((Expression)i.next()).usesInsideLoop(v)) return true;
    return false;
  }

  public Collection getFreeVariables()
  {
    Set s = HashFactory.createSet();
    addFreeVariables(s);
    return s;
  }

  /**
   * The free variables of a kind (Variable.FOR ... Variable.EXTERNAL).
   */
  public Set getFreeVariables(char kind)
  {
    Set s = HashFactory.createSet();
    for (Iterator i = getFreeVariables().iterator(); i.hasNext(); ) {
      Variable v = (Variable)i.next();
      if (v.getVariableKind() == kind) s.add(v);
    }
    return s;
  }

  void addFreeVariables(Set s)
  {
    Set mine = HashFactory.createSet();
    for (Iterator i = getChildren().iterator(); i.hasNext(); )
      ((Expression)i.next()).addFreeVariables(mine);
    Collection bound = getBoundVariables();
    if (bound != null) mine.removeAll(bound);
    s.addAll(mine);
  }

  /**
   * The operators called anywhere in this expression.
   */
  public Set getOperators()
  {
    Set s = HashFactory.createSet();
    addOperators(s);
    return s;
  }

  void addOperators(Set s)
  {
    for (Iterator i = getChildren().iterator(); i.hasNext(); )
      ((Expression)i.next()).addOperators(s);
  }

  public boolean returnsResultsInDocOrder()
  {
    return false;
  }

  public boolean returnsDuplicates()
  {
    return true;
  }

  /**
   * This expression for a consumer that ignores the order of the items; this if unchanged.
   */
  public Expression pushUnordered()
  {
    return this;
  }

  public Expression replaceDescendant(Expression old, Expression repl)
  {
    if (this == old) return repl;
    List children = getChildren();
    for (int i = 0; i < children.size(); i++) {
      Expression c = (Expression)children.get(i);
      Expression n = c.replaceDescendant(old, repl);
      if (n != c) setChild(i, n);
    }
    return this;
  }

  public void putAnnotation(String key, Object value)
  {
    if (m_annotations == null) m_annotations = HashFactory.createMap();
    m_annotations.put(key, value);
  }

  public Object getAnnotation(String key)
  {
    return m_annotations == null ? null : m_annotations.get(key);
  }

  public Context getContext()
  {
    return m_context;
  }

  /**
   * The static type, computed by typecheck().
   */
  public XQueryType getXQueryType()
  {
    return m_type == null ? XQueryType.ANYTYPE : m_type;
  }

  /**
   * Types the subexpressions, then this expression.
   */
  public XQueryType typecheck() throws XQRLException
  {
    for (Iterator i = getChildren().iterator(); i.hasNext(); )
      ((Expression)i.next()).typecheck();
    return m_type = computeType();
  }

  protected abstract XQueryType computeType() throws XQRLException;

  /**
   * The iterator that evaluates this expression: new on every call.
   */
  public abstract TokenIterator codeGen(Context context) throws XQRLException;

  /**
   * The query text of this expression.
   */
  public abstract String toString();

  protected static TokenIterator[] codeGen(List exprs, Context context) throws XQRLException
  {
    TokenIterator[] its = new TokenIterator[exprs.size()];
    for (int i = 0; i < its.length; i++) its[i] = ((Expression)exprs.get(i)).codeGen(context);
    return its;
  }

  protected static String join(List exprs, String sep)
  {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < exprs.size(); i++) sb.append(i > 0 ? sep : "").append(exprs.get(i));
    return sb.toString();
  }

  protected Context m_context;
  protected XQueryType m_type;
  private Map m_annotations;

  /**
   * Equality up to a consistent renaming of the variables bound inside: the renaming (from the
   * variables of this expression to those of other), or null if they differ.
   */
  public Substitution exprEquals(Expression other)
  {
    Substitution s = new Substitution();
    return other != null && s.match(this, other) && hashKey().equals(other.hashKey()) ? s : null;
  }

  /**
   * The query text with the variables bound inside renamed by their order: the same for
   * expressions that exprEquals finds equal.
   */
  public String hashKey()
  {
    return Substitution.canonical(this);
  }
}
