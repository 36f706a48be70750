/*
 * Membership test: interpret rejects a NULL left value, then contained compares it with each
 * non-NULL value on the right using ACompareExpression.compare and stops at the first equal one.
 */
package com.mirevo.dataservice.expression.executor.conditiontools.executor.impl;

import com.mirevo.dataservice.expression.executor.conditiontools.executor.FilterException;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.api.ExpTypes;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.api.IVar;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.api.IVarList;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.api.IVarNode;

/**
 * Whether the left value equals one of the values of the right operand, a list or a single
 * value. A NULL left value, or a NULL in the list, matches nothing.
 */
public class InImpl extends ACompareExpression {

    public InImpl(IVar left, IVar right) throws FilterException {
        super(left, right);
    }

    public int FilterType() {
        return ExpTypes.IN;
    }

    protected String operator() {
        return "in";
    }

    protected boolean accept(int comparison) {
        return comparison == 0;
    }

    /**
     * A list is searched in order; a single value takes one comparison.
     */
    protected boolean contained() throws FilterException {
        IVarNode left = (IVarNode) leftValue;
        if (rightValue instanceof IVarList) {
            IVarList list = (IVarList) rightValue;
            for (int i = 0; i < list.size(); i++) {
                IVarNode node = (IVarNode) list.getNode(i);
                // NULL entries are skipped because compare takes only non-NULL values. For
                // example, left 3 against (1, NULL, 3) skips index 1 and matches at index 2. An
                // entry of a kind that cannot be compared, met before a match, throws 5834.
                if (!node.isNull() && compare(left, node) == 0) {
                    return true;
                }
            }
            return false;
        }
        IVarNode right = (IVarNode) rightValue;
        return !right.isNull() && compare(left, right) == 0;
    }

    public boolean interpret() throws FilterException {
        // The left NULL check comes first, so contained never compares a NULL.
        return !((IVarNode) leftValue).isNull() && contained();
    }
}
