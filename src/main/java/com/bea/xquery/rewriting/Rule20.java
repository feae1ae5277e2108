package com.bea.xquery.rewriting;

import com.bea.xquery.compiler.CompilerConstants;
import com.bea.xquery.compiler.Expression;
import com.bea.xquery.compiler.FirstOrderExpression;
import com.bea.xquery.exceptions.XQRLException;

public class Rule20 extends BasicRule {

    protected Rule20() {}
    protected String getRuleName() {
        return "FO: eliminating duplicate elimination";
    }

    public Expression rewrite(Expression e0) throws XQRLException {
        if (e0.getExpressionKind() != '\u0002') {
            return null;
        }
        FirstOrderExpression e = (FirstOrderExpression) e0;
        if (e.getOperator() == CompilerConstants.DISTINCT_SORTED ||
            e.getOperator() == CompilerConstants.DISTINCT_UNSORTED) {
            Expression e1 = (Expression) e.getArguments().get(0);
            if (!e1.returnsDuplicates()) {
                return e1;
            }
            else {
                return null;
            }
        }
        return null;
    }
}
