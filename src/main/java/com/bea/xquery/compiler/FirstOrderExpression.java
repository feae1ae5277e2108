package com.bea.xquery.compiler;

import com.bea.xquery.exceptions.XQRLException;
import com.bea.xquery.exceptions.XQRLSystemException;
import com.bea.xquery.operators.BaseOperator;
import com.bea.xquery.operators.ExternalFunction;
import com.bea.xquery.operators.Operator;
import com.bea.xquery.operators.UserDefinedFunction;
import com.bea.xquery.runtime.core.RTVariable;
import com.bea.xquery.runtime.core.RecFuncIterator;
import com.bea.xquery.runtime.indexes.IdIndex;
import com.bea.xquery.runtime.nodes.StepIterator;
import com.bea.xquery.types.PolymorphicFunctions;
import com.bea.xquery.types.XQueryType;
import com.bea.xquery.xdbc.Context;
import com.bea.xquery.xdbc.iterators.TokenIterator;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * A call of an operator: a built-in function or operator, a user-defined or an external
 * function.
 */
public class FirstOrderExpression extends Expression
{
  public FirstOrderExpression(Context context, Operator op, List arguments)
  {
    super(context);
    m_op = op;
    m_args = arguments;
  }

  public Operator getOperator()
  {
    return m_op;
  }

  public void setOperator(Operator op)
  {
    m_op = op;
  }

  /**
   * The arguments (live).
   */
  public List getArguments()
  {
    return m_args;
  }

  public void setArgument(int i, Expression e)
  {
    m_args.set(i, e);
  }

  public char getExpressionKind()
  {
    return '\u0002';
  }

  public List getChildren()
  {
    return new ArrayList(m_args);
  }

  protected void setChild(int i, Expression e)
  {
    m_args.set(i, e);
  }

  void addOperators(Set s)
  {
    s.add(m_op);
    super.addOperators(s);
  }

  public boolean returnsResultsInDocOrder()
  {
    return m_op == CompilerConstants.SORT_DOCORDER || m_op == CompilerConstants.DISTINCT_SORTED ||
           m_op == CompilerConstants.PARENT || m_op == CompilerConstants.ROOT;
  }

  public boolean returnsDuplicates()
  {
    return m_op != CompilerConstants.DISTINCT_SORTED && m_op != CompilerConstants.DISTINCT_UNSORTED &&
           m_op != CompilerConstants.SORT_DOCORDER && m_op != CompilerConstants.PARENT && m_op != CompilerConstants.ROOT;
  }

  /**
   * unordered(e) becomes e, itself for a consumer that ignores the order.
   */
  public Expression pushUnordered()
  {
    return m_op == CompilerConstants.UNORDERED ? ((Expression)m_args.get(0)).pushUnordered() : this;
  }

  protected XQueryType computeType() throws XQRLException
  {
    if (m_op instanceof BaseOperator && ((BaseOperator)m_op).implementsArithmeticOperator() && m_args.size() == 2) {
      XQueryType a = ((Expression)m_args.get(0)).getXQueryType(), b = ((Expression)m_args.get(1)).getXQueryType();
      XQueryType p = a.primeType() == null || b.primeType() == null ? null
                     : XQueryType.commonMathTypeOf(a.primeType(), b.primeType());
      if (p != null) return a.quantifier() == 1 && b.quantifier() == 1 ? p : XQueryType.of(p, 2);
    }
    if (m_op instanceof BaseOperator) {
      PolymorphicFunctions.Interface tc = ((BaseOperator)m_op).getTypecheckingObject();
      if (tc != null) {
        List types = new ArrayList();
        for (int i = 0; i < m_args.size(); i++) types.add(((Expression)m_args.get(i)).getXQueryType());
        return tc.typeCheck(types, m_context);
      }
    }
    if (m_op.getSignature() == null) return XQueryType.starOf(XQueryType.ITEM);
    return m_op.getSignature().getReturnType();
  }

  public TokenIterator codeGen(Context context) throws XQRLException
  {
    TokenIterator[] args = codeGen(m_args, context);
    if (m_op instanceof UserDefinedFunction) return callFunction((UserDefinedFunction)m_op, args, context);
    Operator op = m_op instanceof ExternalFunction ? context.getFunction(m_op.getName()) : m_op;
    if (op instanceof ExternalFunction) ((ExternalFunction)op).checkIfBound();
    Class c = op.getIterator();
    try {
      TokenIterator it = (TokenIterator)c.getConstructor(ITERATOR_CTOR).newInstance(new Object[] {context, args});
      it.setName(m_op.getName().getName().getValue());
      List l = (List)getAnnotation("backwardsIndex");
      if (l != null) {
        IdIndex[] indexes = new IdIndex[l.size()];
        for (int i = 0; i < indexes.length; i++) indexes[i] = ((IdIndex)l.get(i)).current();
        ((StepIterator)it).setIndexes(indexes);
      }
      return it;
    } catch (InvocationTargetException e) {
      if (e.getCause() instanceof XQRLException) throw (XQRLException)e.getCause();
      throw new XQRLSystemException(3104, c.getName(), e.getCause());
    } catch (Exception e) {
      throw new XQRLSystemException(3104, c.getName(), e);
    }
  }

  /**
   * A recursive function's body is generated for each activation when it runs; any other
   * function's body is generated here, for this call.
   */
  private static TokenIterator callFunction(UserDefinedFunction f, TokenIterator[] args, Context context)
    throws XQRLException
  {
    if (f.isRecursive()) return new RecFuncIterator(context, args, f, null);
    synchronized (f) {
      TokenIterator body = f.getBody().codeGen(context);
      List params = f.getParameters();
      RTVariable[][] vars = new RTVariable[params.size()][];
      for (int i = 0; i < vars.length; i++) vars[i] = ((Variable)params.get(i)).takeRTVariables();
      return new RecFuncIterator(context, args, f,
                                 new RecFuncIterator.RecFunctionCodeGenResult(vars, new boolean[vars.length], body));
    }
  }

  public String toString()
  {
    if (m_op == CompilerConstants.PARENT || m_op == CompilerConstants.ROOT) {
      // the argument of root is the context item, or a variable bound to it
      Expression a = (Expression)m_args.get(0);
      boolean dot = a instanceof Variable && ((Variable)a).getName().equals("$$dot");
      String in = dot ? "" : a + "/";
      return m_op == CompilerConstants.PARENT ? in + ".." : dot ? "(/)" : in + "(/)";
    }
    // E/(e), which the parser makes a loop in document order, prints as it is written
    if (m_op == CompilerConstants.DISTINCT_SORTED && m_args.get(0) instanceof FLWRExpression) return "" + m_args.get(0);
    if (m_infix != null)
      return m_args.size() == 1 ? m_infix + m_args.get(0) : "(" + join(m_args, " " + m_infix + " ") + ")";
    String n = m_op.getName().getName().getValue();
    return (m_prefix == null ? "" : m_prefix + ":") + n + "(" + join(m_args, ", ") + ")";
  }

  /**
   * The prefix the query wrote, for toString().
   */
  public void setPrefix(String prefix)
  {
    m_prefix = prefix;
  }

  /**
   * The operator symbol the query wrote (+, =, eq ...), for toString().
   */
  public void setInfix(String symbol)
  {
    m_infix = symbol;
  }

  static final Class[] ITERATOR_CTOR = {Context.class, TokenIterator[].class};

  private Operator m_op;
  private final List m_args;
  private String m_prefix;
  private String m_infix;
}
