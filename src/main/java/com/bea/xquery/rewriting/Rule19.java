package com.bea.xquery.rewriting;

import com.bea.xquery.compiler.CompilerConstants;
import com.bea.xquery.compiler.Expression;
import com.bea.xquery.compiler.FirstOrderExpression;
import com.bea.xquery.exceptions.XQRLException;

public class Rule19 extends BasicRule {

    protected Rule19() {}
    
    protected String getRuleName() {
        return "FO: eliminating sorting by doc order.";
    }

    public Expression rewrite(Expression e0) throws XQRLException {
        if (e0.getExpressionKind() != '\u0002') {
            return null;
        }
        FirstOrderExpression e = (FirstOrderExpression) e0;
        if (e.getOperator() == CompilerConstants.SORT_DOCORDER) {
            Expression e1 = (Expression) e.getArguments().get(0);
            if (e1.returnsResultsInDocOrder()) {
                return e1;
            }
            else {
                return null;
            }
        }
        return null;
    }
}
