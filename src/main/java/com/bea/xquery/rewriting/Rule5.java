package com.bea.xquery.rewriting;

import com.bea.xquery.compiler.CompilerConstants;
import com.bea.xquery.compiler.Expression;
import com.bea.xquery.compiler.FirstOrderExpression;
import com.bea.xquery.compiler.FlowAnalysisWizard;
import com.bea.xquery.compiler.ForLetVariable;
import com.bea.xquery.compiler.Variable;
import com.bea.xquery.exceptions.XQRLException;

public class Rule5 extends BasicRule {

    protected Rule5() {}
    protected String getRuleName() {
        return "FO: elimination of the parent.";
    }

    public Expression rewrite(Expression e0) throws XQRLException {
        if (e0.getExpressionKind() != '\u0002') {
            return null;
        }
        FirstOrderExpression e1 = (FirstOrderExpression) e0;
        if (e1.getOperator() != CompilerConstants.PARENT) {
            return null;
        }
        Expression arg = (Expression) e1.getArguments().get(0);
        if (arg instanceof ForLetVariable && ((ForLetVariable) arg).getVariableKind() == Variable.LET) {
            // We do the same thing on the let variable's sequence
            ForLetVariable var = (ForLetVariable) arg;
            Expression sequence = var.getSequence();
            return FlowAnalysisWizard.getParent(sequence);
        }
        else {
            return FlowAnalysisWizard.getParent(arg);
        }
    }
}
