package com.bea.xquery.compiler;

import com.bea.xquery.operators.ExternalFunction;
import com.bea.xquery.operators.Operator;
import com.bea.xquery.operators.UserDefinedFunction;
import com.bea.xquery.tokens.Token;

import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A renaming of bound variables: from the variables of an expression to those of an equal one
 * (Expression.exprEquals).
 */
public class Substitution
{
  /**
   * Whether b has the structure of a (classes, bound variables, children, and each variable
   * reference to the image of a's), recording the renaming of the bound variables.
   */
  boolean match(Expression a, Expression b)
  {
    if (a.getClass() != b.getClass()) return false;
    if (a instanceof Variable)
      return m_map.containsKey(a) ? m_map.get(a) == b
        : !m_map.containsValue(b) && ((Variable)a).getName().equals(((Variable)b).getName());
    if (a instanceof ConstantExpression) {
      Token x = ((ConstantExpression)a).getValue(), y = ((ConstantExpression)b).getValue();
      return x == null ? y == null : y != null && x.getKind() == y.getKind() && x.toString().equals(y.toString());
    }
    if (a instanceof FirstOrderExpression && !sameFunction(((FirstOrderExpression)a).getOperator(), ((FirstOrderExpression)b).getOperator()))
      return false;
    Collection va = a.getBoundVariables(), vb = b.getBoundVariables();
    if ((va == null ? 0 : va.size()) != (vb == null ? 0 : vb.size())) return false;
    if (va != null)
      for (Iterator i = va.iterator(), j = vb.iterator(); i.hasNext(); ) {
        Variable x = (Variable)i.next(), y = (Variable)j.next();
        if (x.getVariableKind() != y.getVariableKind()) return false;
        m_map.put(x, y);
      }
    List ca = a.getChildren(), cb = b.getChildren();
    if (ca.size() != cb.size()) return false;
    for (int i = 0; i < ca.size(); i++)
      if (!match((Expression)ca.get(i), (Expression)cb.get(i))) return false;
    return true;
  }

  /**
   * Whether the functions two calls of the same name call are the same: functions that two
   * queries define are if their bodies match, external ones if they are bound to one class.
   */
  private boolean sameFunction(Operator f, Operator g)
  {
    if (f == g || m_functions.get(f) == g) return true;
    if (f instanceof ExternalFunction && g instanceof ExternalFunction)
      return ((ExternalFunction)f).getIterator() == ((ExternalFunction)g).getIterator();
    if (!(f instanceof UserDefinedFunction) || !(g instanceof UserDefinedFunction)) return false;
    m_functions.put(f, g);
    return match(((UserDefinedFunction)f).getBody(), ((UserDefinedFunction)g).getBody());
  }

  /**
   * The text of e, with each name of a variable bound inside replaced by $#n, n the order in
   * which the names are bound, and each declared prefix of a name by its namespace as {uri}.
   */
  static String canonical(Expression e)
  {
    Map names = new LinkedHashMap();
    addBoundNames(e, names);
    Matcher m = NAME.matcher(e.toString());
    StringBuffer sb = new StringBuffer();
    while (m.find()) {
      String n = m.group(2) == null ? (String)names.get(m.group()) : e.m_context.getNamespaceURI(m.group(2));
      if (m.group(2) != null && n != null) n = "{" + n + "}";
      m.appendReplacement(sb, Matcher.quoteReplacement(n == null ? m.group() : n));
    }
    m.appendTail(sb);
    return sb.toString();
  }

  private static void addBoundNames(Expression e, Map names)
  {
    Collection bound = e.getBoundVariables();
    if (bound != null)
      for (Iterator i = bound.iterator(); i.hasNext(); ) {
        String n = ((Variable)i.next()).getName();
        if (!names.containsKey(n)) names.put(n, "$#" + names.size());
      }
    for (Iterator i = e.getChildren().iterator(); i.hasNext(); ) addBoundNames((Expression)i.next(), names);
  }

  /**
   * The renaming, as {$a -> $b, ...}.
   */
  public String toString()
  {
    StringBuffer sb = new StringBuffer("{");
    for (Iterator i = m_map.entrySet().iterator(); i.hasNext(); ) {
      Map.Entry e = (Map.Entry)i.next();
      sb.append(sb.length() > 1 ? ", " : "").append(e.getKey()).append(" -> ").append(e.getValue());
    }
    return sb.append('}').toString();
  }

  private static final Pattern NAME = Pattern.compile("\\$\\$?[\\w.\\-]+(:[\\w.\\-]+)?|([\\w.\\-]+):(?=[\\w*])");
  private final Map m_map = new LinkedHashMap();
  private final Map m_functions = new IdentityHashMap();
}
