/*
 * Rewrite rule that drops each sort key of a sort expression that does not use the sort's bound
 * variable, changing the key and order lists in place. It returns the sorted sequence alone when
 * no key is left, the same expression when some keys were dropped, and null when nothing changed.
 */
package com.bea.xquery.rewriting;

import com.bea.xquery.compiler.Expression;
import com.bea.xquery.compiler.ForLetVariable;
import com.bea.xquery.compiler.SortExpression;
import com.bea.xquery.exceptions.XQRLSystemException;

import java.util.List;

public class Rule10 extends BasicRule {

    protected Rule10() {}
    protected String getRuleName() {
        return "SORT: elimination of the constant sorting expressions.";
    }

    public Expression rewrite(Expression e0) throws XQRLSystemException {
        // Any other expression kind returns null, so the rule does not apply.
        if (e0.getExpressionKind() != '\n') {
            return null;
        }
        SortExpression e = (SortExpression) e0;
        ForLetVariable v = e.getVariable();
        Expression seq = e.getSortedSequence();
        List sortingFunctions = e.getSortingFunctions();
        // The key count before removal, compared at the end to tell whether anything was dropped.
        int n = sortingFunctions.size();
        List sortingOrder = e.getSortingOrder();
        // The index advances only when a key is kept, because removal shifts later entries down;
        // for example, keys [a, $v/x] with orders [asc, desc] end as [$v/x] and [desc].
        for (int i=0; i<sortingFunctions.size();) {
            Expression e1 = (Expression) sortingFunctions.get(i);
            if (!e1.usesVariable(v)) {
                sortingFunctions.remove(i);
                sortingOrder.remove(i);
            }
            else {
                i++;
            }
        }
        if (sortingFunctions.isEmpty()) {
            // No sorting spec for this expression, just reduce it to
            // the sequence on which it's sorted
            return seq;
        }
        else {
            if (sortingFunctions.size() == n) {
                // fixed point
                return null;
            }
            else {
                // we've done stuff here
                return e;
            }
        }
    }
}
