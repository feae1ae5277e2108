package com.bea.xquery.runtime.core;

import com.bea.xquery.exceptions.XQRLException;
import com.bea.xquery.exceptions.XQRLSystemException;
import com.bea.xquery.operators.UserDefinedFunction;
import com.bea.xquery.runtime.util.ItemList;
import com.bea.xquery.xdbc.Context;
import com.bea.xquery.xdbc.iterators.TokenIterator;

/**
 * A call of a user-defined function: binds the parameters to the values of the arguments and
 * gives the body's result, their nodes in the buffers they lie in. The body of a recursive
 * function is generated for each activation when it opens; that of any other function is
 * generated with the call.
 */
public class RecFuncIterator extends ItemIterator
{
  /**
   * A function body's code and, per parameter, its references.
   */
  public static class RecFunctionCodeGenResult
  {
    public RecFunctionCodeGenResult(RTVariable[][] variables, boolean[] materialize, TokenIterator body)
    {
      m_variables = variables;
      m_body = body;
    }

    public RTVariable[][] getVariables()
    {
      return m_variables;
    }

    public TokenIterator getBody()
    {
      return m_body;
    }

    private final RTVariable[][] m_variables;
    private final TokenIterator m_body;
  }

  public RecFuncIterator(Context context, TokenIterator[] args, UserDefinedFunction function, RecFunctionCodeGenResult code)
  {
    super(context, args);
    m_function = function;
    m_code = code;
  }

  protected void init() throws XQRLException
  {
    RecFunctionCodeGenResult code = m_code;
    if (code == null) {
      try {
        code = m_function.codeGenRecursiveFunction(getContext());
      } catch (XQRLException e) {
        throw e;
      } catch (Exception e) {
        throw new XQRLSystemException(3104, m_function.getName(), e);
      }
    }
    RTVariable[][] vars = code.getVariables();
    for (int i = 0; i < vars.length; i++) {
      ItemList value = read(m_subIters[i]);
      RTVariable.set(vars[i], value, 0, value.size());
    }
    setResult(items(code.getBody()));
  }

  private final UserDefinedFunction m_function;
  private final RecFunctionCodeGenResult m_code;
}
