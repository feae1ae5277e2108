package com.bea.xquery.rewriting;

import com.bea.xquery.compiler.CompilerConstants;
import com.bea.xquery.compiler.Expression;
import com.bea.xquery.compiler.FirstOrderExpression;
import com.bea.xquery.exceptions.XQRLException;

public class Rule22 extends BasicRule {
    
    protected Rule22() {}
    protected String getRuleName() {
        return "Eliminating unorder";
    }

    public Expression rewrite(Expression e0) throws XQRLException {
        if (e0.getExpressionKind() == '\u0002') {
            FirstOrderExpression e = (FirstOrderExpression) e0;
            if (e.getOperator() == CompilerConstants.UNORDERED) {
                return (Expression) e.getArguments().get(0);
            }
        }
        return null;
    }
}
