package com.bea.xquery.rewriting;

import com.bea.xquery.compiler.CompilerConstants;
import com.bea.xquery.compiler.Expression;
import com.bea.xquery.compiler.FirstOrderExpression;
import com.bea.xquery.compiler.ForLetVariable;
import com.bea.xquery.compiler.QuantifiedExpression;
import com.bea.xquery.compiler.SortExpression;
import com.bea.xquery.exceptions.XQRLException;

import java.util.Iterator;

// This rule builds the immediate PUSHUNORDERED expressions
// It is not responsible for composing or simplifying them
public class Rule21 extends BasicRule {

    public static boolean DONE = false;

    protected Rule21() {}
    
    protected String getRuleName() {
        return "Pushing unordered down the expression tree";
    }

    public Expression rewrite(Expression e0) throws XQRLException {
        DONE = false;
        if (e0.getExpressionKind() == '\n') {
            SortExpression e = (SortExpression) e0;
            Expression seq = e.getSequence();
            Expression e1 = seq.pushUnordered();
            if (seq != e1) {
                e.setSequence(e1);
                return e;
            }
            else {
                return null;
            }
        }
        if (e0.getExpressionKind() == '\t') {
            QuantifiedExpression e = (QuantifiedExpression) e0;
            Iterator it = e.getVariables().iterator();
            boolean done = false;
            while (it.hasNext()) {
                ForLetVariable v = (ForLetVariable) it.next();
                Expression seq = v.getSequence();
                Expression e1 = seq.pushUnordered();
                if (seq != e1) {
                    v.setSequence(e1);
                    done = true;
                }
            }
            if (done) {
                return e;
            }
            else {
                return null;
            }
        }
        if (e0.getExpressionKind() == '\u0002') {
            FirstOrderExpression e = (FirstOrderExpression) e0;
            if (e.getOperator() == CompilerConstants.SORT_DOCORDER ||
                e.getOperator() == CompilerConstants.COUNT ||
                e.getOperator() == CompilerConstants.MIN ||
                e.getOperator() == CompilerConstants.MAX ||
                e.getOperator() == CompilerConstants.SUM ||
                e.getOperator() == CompilerConstants.EMPTY ||
                e.getOperator() == CompilerConstants.AVG) {
                Expression seq = (Expression) e.getArguments().get(0);
                Expression e1 = seq.pushUnordered();
                if (DONE || seq != e1) {
                    e.setArgument(0, e1);
                    return e;
                }
                else {
                    return null;
                }
            }
            if (e.getOperator() == CompilerConstants.UNORDERED) {
                Expression e1 = (Expression) e.getArguments().get(0);
                Expression e2 = e1.pushUnordered();
                if (!DONE && e1 == e2) {
                    return null;
                }
                else {
                    return e2; // skip the operator
                }
            }
            else {
                return null;
            }
        }
        return null;
    }
}
