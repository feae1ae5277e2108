package com.bea.xquery.rewriting;

import com.bea.xquery.compiler.CompilerTools;
import com.bea.xquery.compiler.Expression;
import com.bea.xquery.compiler.FLWRExpression;
import com.bea.xquery.compiler.ForLetVariable;
import com.bea.xquery.compiler.Variable;
import com.bea.xquery.exceptions.XQRLException;
import com.bea.xquery.runtime.indexes.IdIndex;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class Rule30 extends BasicRule {

    protected Rule30() {}

    protected String getRuleName() {
        return "FLWR: factor the constant parts of the loop";
    }

    public Expression rewrite(Expression e0) throws XQRLException{
        if (e0.getExpressionKind() != '\u0003') {
            return null;
        }
        FLWRExpression e = (FLWRExpression) e0;
        List variables = e.getFLWRVariables();
        List counters = e.getCounters();
        List newvars = new ArrayList();
        List currentVars = new ArrayList();
        boolean done = false;
        // started is true once we're past the first for variable;
        // everything before it is left unchanged
        boolean started = false;
        for (int i=0; i<variables.size(); i++) {
            ForLetVariable nthV = (ForLetVariable)variables.get(i);
            currentVars.add(nthV);
            currentVars.add(counters.get(i));
            if (!started) {
                if (nthV.getVariableKind() == Variable.FOR) {
                    started = true;
                }
            }
            else {
                Expression nthS = nthV.getSequence();
                // we need to make sure it's not a variable
                // and doesn't depend on the variables seen so far
                if (nthS.getExpressionKind() != '\u000b' &&
                    !CompilerTools.createsNewNodes(nthS) &&
                    CompilerTools.intersection(currentVars,nthS.getFreeVariables()).isEmpty()) {
                    // no intersection, you can move
                    ForLetVariable v = new ForLetVariable(context, nthS, Variable.LET);
                    // bound through an index, as the sources of Rule28 are: evaluated only
                    // when first used, so not at all if the loop runs zero times; nothing
                    // looks in the index, so it enters no nodes
                    v.putAnnotation("backwardsIndex", new IdIndex());
                    nthV.setSequence(v);
                    newvars.add(v);
                    done = true;
                }
            }
        }
        for (ListIterator iter = newvars.listIterator(newvars.size()); iter.hasPrevious();) {
            ForLetVariable v = (ForLetVariable) iter.previous();
            variables.add(0, v);
            counters.add(0, null);
        }
        if (done) {
            return e;
        }
        else {
            return null;
        }
    }
}
