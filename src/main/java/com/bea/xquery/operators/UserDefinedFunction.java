/*
 * Holds a user-defined function's parameters and body expression and answers the compiler's
 * questions about it. The set of functions the body calls drives isRecursive, which computes and
 * caches whether the function can reach itself. createsNewNodes and codeGenRecursiveFunction both
 * depend on that answer. compile rejects bodies with free external variables, and
 * codeGenRecursiveFunction produces the body code together with runtime variables for each
 * parameter.
 */
package com.bea.xquery.operators;

import com.bea.xquery.compiler.Expression;
import com.bea.xquery.compiler.ParameterVariable;
import com.bea.xquery.compiler.Variable;
import com.bea.xquery.exceptions.XQRLException;
import com.bea.xquery.exceptions.XQRLSystemException;
import com.bea.xquery.exceptions.XQRLUserException;
import com.bea.xquery.runtime.core.RTVariable;
import com.bea.xquery.runtime.core.RecFuncIterator;
import com.bea.xquery.tokens.QNameToken;
import com.bea.xquery.util.HashFactory;
import com.bea.xquery.xdbc.Context;
import com.bea.xquery.xdbc.iterators.TokenIterator;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * A user-defined function with its parameters and body.
 */

public class UserDefinedFunction extends Operator {

    private List parameters;

    private Expression body;

    /**
     * Cached result of isRecursive. It is null until the first call computes it, and later calls
     * return the stored value.
     */
    private Boolean isRecursive;

    /**
     * Create a UserDefinedFunction.
     * 
     * @param name
     *            The Qname token that is used as name of the user-defined
     *            function
     * @param parameters
     *            The parameters of this function definition. The
     *            ParameterVariables are already bound to the function.
     * @param body
     *            the body of this function definition.
     */
    public UserDefinedFunction(QNameToken name, List parameters, Expression body) {
        super(name);
        this.parameters = parameters;
        this.body = body;
        isRecursive = null;
    }

    Set getUsedFunctions() {
        return body.getOperators();
    }

    public Expression getBody() {
        return body;
    }

    public void setBody(Expression body) {
        this.body = body;
    }

    public List getParameters() {
        return parameters;
    }

    public boolean isRecursive() {
        // Check whether this function is recursive
        if (isRecursive != null)
            return isRecursive.booleanValue();
        // Compute the transitive closure.
        Set delta = getUsedFunctions();
        // Breadth-first closure over the calls: delta holds the functions found in the last round,
        // and all holds every function seen so far. Each round expands only the user-defined
        // functions in delta. For f calling g and g calling f, delta starts as {g}, expanding g
        // gives {f}, which contains this, so f is recursive.
        Set all = HashFactory.createSet(delta);
        while (!delta.isEmpty()) {
            Set deltaPrim = delta;
            delta = HashFactory.createSafeSet();
            Iterator iterator = deltaPrim.iterator();
            while (iterator.hasNext()) {
                Object o = iterator.next();
                if (!(o instanceof UserDefinedFunction))
                    continue;
                delta.addAll(((UserDefinedFunction) o).getUsedFunctions());
            }
            if (delta.contains(this)) {
                isRecursive = new Boolean(true);
                return true;
            }
            // Dropping functions already seen means each is expanded at most once, so cycles that
            // do not pass through this function still end when a round finds nothing new.
            delta.removeAll(all);
            all.addAll(delta);
        }
        isRecursive = new Boolean(false);
        return false;
    }

    // The body must not have free variables
    void compile() throws XQRLException {
        // Fails with 4104, naming the function and the first free external variable found.
        if (!(body.getFreeVariables(Variable.EXTERNAL).isEmpty())) {
            String varName = ((Variable) body.getFreeVariables(Variable.EXTERNAL)
                    .iterator().next()).getName();
            throw new XQRLUserException(4104, name, varName);
        }
    }

    public boolean createsNewNodes() {
        // A recursive function reports new nodes when any base operator in its body does.
        // Otherwise the inherited newNodes value decides.
        if (isRecursive()) {
            Iterator i = body.getOperators().iterator();
            while (i.hasNext()) {
                Operator oper = (Operator) i.next();
                if (oper instanceof BaseOperator && oper.createsNewNodes()) {
                    return true;
                }
            }
        }
        return newNodes;
    }

    public String toStringFull() {
        return "\n define function " + name.toString() + "{"
                + body.toString() + "}\n";
    }

    /**
     * Only valid for recursive functions, otherwise it fails with 3103. The result holds the body
     * code plus, for each parameter position, its runtime variables and a materialization flag.
     * The body code is generated before any parameter is inspected.
     */
    public synchronized RecFuncIterator.RecFunctionCodeGenResult codeGenRecursiveFunction(
            Context context) throws Exception {
        if (!isRecursive())
            throw new XQRLSystemException(3103, name.getName().getValue());
        TokenIterator code = body.codeGen(context);

        RTVariable[][] variables = new RTVariable[parameters.size()][];
        boolean[] mat = new boolean[parameters.size()];

        Iterator i = parameters.iterator();
        int n = 0;

        while (i.hasNext()) {
            ParameterVariable var = (ParameterVariable) i.next();

            if (body.usesVariable(var)) {

                boolean materialization = false;

                // Materialization is needed when the parameter has more than one runtime variable
                // or is used inside a loop.
                if (var.getRTVariables().length > 1) {
                    materialization = true;
                }

                if (body.usesInsideLoop(var)) {
                    materialization = true;
                }

                variables[n] = var.getRTVariables();
                mat[n] = materialization;

                // The parameter's runtime variables are reset only after they have been stored in
                // variables[n].
                var.realResetRTVariables();
            }
            else {
                // Parameters the body never uses get an empty array and no materialization, which
                // keeps the indexes aligned with parameter order.
                variables[n] = new RTVariable[0];
                mat[n] = false;
            }
            n++;
        }
        return new RecFuncIterator.RecFunctionCodeGenResult(variables, mat, code);
    }
}
