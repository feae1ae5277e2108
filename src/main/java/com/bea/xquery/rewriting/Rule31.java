/*
 * Rewrite rule whose rewrite always returns null, so it never changes any expression.
 */
package com.bea.xquery.rewriting;

import com.bea.xquery.compiler.Expression;
import com.bea.xquery.exceptions.XQRLException;

// Placeholder rule: it never rewrites anything.
public class Rule31 extends BasicRule {

    protected Rule31() {}

    protected String getRuleName() {
        return "Fake";
    }

    public Expression rewrite(Expression e0) throws XQRLException {
        return null;
    }
}
