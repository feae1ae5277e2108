package com.bea.xquery.rewriting;

import com.bea.xquery.compiler.CompilerConstants;
import com.bea.xquery.compiler.Expression;
import com.bea.xquery.compiler.FirstOrderExpression;
import com.bea.xquery.compiler.FlowAnalysisWizard;
import com.bea.xquery.compiler.ForLetVariable;
import com.bea.xquery.compiler.LetExpression;
import com.bea.xquery.compiler.Variable;
import com.bea.xquery.exceptions.XQRLException;
import com.bea.xquery.operators.Operator;
import com.bea.xquery.runtime.indexes.IdIndex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class Rule28 extends BasicRule {

    private HashMap indexTable = new HashMap();
    private HashMap sourceTable = new HashMap();
    private boolean once = false;

    protected Rule28() {}
    protected String getRuleName() {
        return "Dealing with parent  and root";
    }

    public Expression rewrite(Expression e0) throws XQRLException {
        if (e0.getExpressionKind() != '\u0002') {
            return null;
        }
        FirstOrderExpression e = (FirstOrderExpression) e0;
        Operator op = e.getOperator();
        if (op != CompilerConstants.PARENT && op != CompilerConstants.ROOT) {
            return null;
        }

        this.once = true;

        // First, gather the sources of this parent/root expression;
        // each of them will be bound to a variable in finalRewrite.

        Set sources = FlowAnalysisWizard.getSources(e);
        this.sourceTable.put(e, sources);

        // Create new indexes and gather the ones already used

        Iterator valueIterator = sources.iterator();
        List used = new ArrayList();

        while (valueIterator.hasNext()) {
            Expression arg = (Expression) valueIterator.next();
            IdIndex index;
            if (this.indexTable.containsKey(arg)) {
                index = (IdIndex)this.indexTable.get(arg);
            } else {
                index = new IdIndex();
                this.indexTable.put(arg, index); // assumes it's going to be used later
            }
            used.add(index);
        }

        e0.putAnnotation("backwardsIndex", used);

        return null;
    }

    protected Expression finalRewrite(Expression e) throws XQRLException {

        if (!this.once)
            return e;

        Collection values = sourceTable.values();
        Iterator it = values.iterator();
        Expression res = e;

        Set linearValues = new HashSet();

        while(it.hasNext()) {
            Set valuesPerExp = (Set)it.next();
            linearValues.addAll(valuesPerExp);
        }

        // Bind each source to a let variable carrying its index
        Iterator it2 = linearValues.iterator();
        while(it2.hasNext()) {
            Expression exp = (Expression)it2.next();
            ForLetVariable var = new ForLetVariable(this.context, exp, Variable.LET);
            res = res.replaceDescendant(exp, var);
            res = new LetExpression(this.context, var, res);
            var.putAnnotation("backwardsIndex",
                              indexTable.get(exp));
        }

        return res;
    }
}
