/*
 * Not-in test built on InImpl. It reuses InImpl's operands and its contained() check, and changes
 * only the type code, the operator text and the final result.
 */
package com.mirevo.dataservice.expression.executor.conditiontools.executor.impl;

import com.mirevo.dataservice.expression.executor.conditiontools.executor.FilterException;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.api.ExpTypes;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.api.IVar;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.api.IVarNode;

/**
 * Whether the left value equals none of the right operand's values. A NULL left value gives
 * false.
 */
public final class NotInImpl extends InImpl {

    public NotInImpl(IVar left, IVar right) throws FilterException {
        super(left, right);
    }

    public int FilterType() {
        return ExpTypes.NOT_IN;
    }

    protected String operator() {
        return "not in";
    }

    /**
     * The NULL test runs first and short-circuits, so contained() is never called for a NULL left
     * value. Otherwise the result is the negation of contained(). leftValue must be an IVarNode
     * for the cast to succeed.
     */
    public boolean interpret() throws FilterException {
        return !((IVarNode) leftValue).isNull() && !contained();
    }
}
