package com.bea.xquery.xdbc;

import com.bea.xquery.compiler.QueryParser;
import com.bea.xquery.exceptions.XQRLException;
import com.bea.xquery.exceptions.XQRLSystemException;
import com.bea.xquery.operators.ExternalFunction;
import com.bea.xquery.operators.Operator;
import com.bea.xquery.operators.UserDefinedFunction;
import com.bea.xquery.tokens.QNameToken;
import com.bea.xquery.tokens.TokenFactory;
import com.bea.xquery.types.XQueryTypeManager;
import com.bea.xquery.util.FileUtils;
import com.bea.xquery.util.HashFactory;

import java.util.Iterator;
import java.util.Map;

import org.xml.sax.EntityResolver;

/**
 * What compiling and running a query needs: the type manager, the namespaces, functions and
 * external variable types in scope, the entity resolver, and the statement that runs. A context
 * looks up what it does not hold in its parent: a statement's context in its connection's, and
 * that in the built-in context, which is loaded once from the declaration that
 * context/MakeContextDecl makes of com/bea/xquery/context/builtin.xml.
 */
public class Context
{
  public Context()
  {
    this(new XQueryTypeManager());
  }

  public Context(XQueryTypeManager typeManager)
  {
    m_typeManager = typeManager;
    m_parent = null;
  }

  public Context(Context parent)
  {
    m_typeManager = parent.m_typeManager;
    m_parent = parent;
  }

  public XQueryTypeManager getTypeManager()
  {
    return m_typeManager;
  }

  public void declareNamespace(String prefix, String uri)
  {
    m_namespaces.put(prefix, uri);
  }

  public String getNamespaceURI(String prefix)
  {
    String uri = (String)m_namespaces.get(prefix);
    return uri != null || m_parent == null ? uri : m_parent.getNamespaceURI(prefix);
  }

  public void declareFunction(Operator op)
  {
    m_functions.put(op.getName(), op);
  }

  public Operator getFunction(QNameToken name)
  {
    Operator op = (Operator)m_functions.get(name);
    return op != null || m_parent == null ? op : m_parent.getFunction(name);
  }

  /**
   * Declares the type (an XQueryType) of an external variable, by name with its $.
   */
  public void declareVariable(String name, Object type)
  {
    m_variables.put(name, type);
  }

  public Object getVariable(String name)
  {
    Object v = m_variables.get(name);
    return v != null || m_parent == null ? v : m_parent.getVariable(name);
  }

  public void setEntityResolver(EntityResolver resolver)
  {
    m_entityResolver = resolver;
  }

  public EntityResolver getEntityResolver()
  {
    return m_entityResolver != null || m_parent == null ? m_entityResolver : m_parent.getEntityResolver();
  }

  public void setStatement(Statement statement)
  {
    m_statement = statement;
  }

  /**
   * The statement that runs in this context, or null.
   */
  public Statement getStatement()
  {
    return m_statement != null || m_parent == null ? m_statement : m_parent.getStatement();
  }

  /**
   * The namespace declarations and function definitions made in this context, as a prolog.
   */
  public String toProlog()
  {
    StringBuffer sb = new StringBuffer();
    for (Iterator i = m_namespaces.entrySet().iterator(); i.hasNext(); ) {
      Map.Entry e = (Map.Entry)i.next();
      sb.append("declare namespace ").append(e.getKey()).append("=\"").append(e.getValue()).append("\"\n");
    }
    for (Iterator i = m_functions.values().iterator(); i.hasNext(); ) {
      Object f = i.next();
      if (f instanceof ExternalFunction) {
        ExternalFunction x = (ExternalFunction)f;
        sb.append("define external function ").append(lexicalName(x.getName())).append('(');
        for (int j = 0; j < x.getSignature().getArity(); j++) sb.append(j > 0 ? ", $" : "$").append("arg").append(j + 1);
        sb.append(") implemented by \"").append(x.isBound() ? x.getIterator().getName() : "").append("\"\n");
      }
      if (!(f instanceof UserDefinedFunction)) continue;
      UserDefinedFunction u = (UserDefinedFunction)f;
      sb.append("define function ").append(lexicalName(u.getName())).append('(');
      for (int j = 0; j < u.getParameters().size(); j++) sb.append(j > 0 ? ", " : "").append(u.getParameters().get(j));
      sb.append(") { ").append(u.getBody()).append(" }\n");
    }
    return sb.toString();
  }

  /**
   * A name as prefix:local, with a prefix declared here or in a parent for its namespace.
   */
  private String lexicalName(QNameToken name)
  {
    String local = name.getName().getValue();
    if (name.getURI() == null) return local;
    for (Iterator i = m_namespaces.entrySet().iterator(); i.hasNext(); ) {
      Map.Entry e = (Map.Entry)i.next();
      if (e.getValue().equals(name.getURI().getValue())) return e.getKey() + ":" + local;
    }
    return m_parent == null ? local : m_parent.lexicalName(name);
  }

  public static synchronized Context getBuiltinContext() throws XQRLException
  {
    if (s_builtin == null) {
      String text;
      try {
        text = FileUtils.slurpResourceFile(BUILTIN);
      } catch (java.io.IOException e) {
        throw new XQRLSystemException(3105, BUILTIN);
      }
      Context c = new Context();
      new QueryParser(text, c, HashFactory.createMap()).parsePrologue();
      s_builtin = c;
    }
    return s_builtin;
  }

  /**
   * A function or operator of the built-in context; null if there is none, or if the built-in
   * context cannot be loaded (getBuiltinContext() then tells why).
   */
  public static Operator getBuiltinOperator(String uri, String local)
  {
    try {
      return getBuiltinContext().getFunction(TokenFactory.createQName(local, uri));
    } catch (XQRLException e) {
      return null;
    }
  }

  private static final String BUILTIN = "com/bea/xquery/context/builtin.xq";
  private static Context s_builtin;

  private final XQueryTypeManager m_typeManager;
  private final Context m_parent;
  private final Map m_namespaces = HashFactory.createSafeMap();
  private final Map m_functions = HashFactory.createSafeMap();
  private final Map m_variables = HashFactory.createSafeMap();
  private EntityResolver m_entityResolver;
  private Statement m_statement;
}
