/*
 * Not-like test built on LikeImpl. It reuses LikeImpl's operands and its matches() check, and
 * changes only the type code, the operator text and the final result.
 */
package com.mirevo.dataservice.expression.executor.conditiontools.executor.impl;

import com.mirevo.dataservice.expression.executor.conditiontools.executor.FilterException;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.api.ExpTypes;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.api.IVar;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.api.IVarNode;

/**
 * Whether the left value's text does not match the pattern. NULL on either side gives false.
 */
public final class NotLikeImpl extends LikeImpl {

    public NotLikeImpl(IVar left, IVar right) throws FilterException {
        super(left, right);
    }

    public int FilterType() {
        return ExpTypes.NOT_LIKE;
    }

    protected String operator() {
        return "not like";
    }

    /**
     * Both NULL tests run before matches(), so the pattern is tried only when both values are
     * present. Both operands are cast to IVarNode, so each must be one.
     */
    public boolean interpret() throws FilterException {
        if (((IVarNode) leftValue).isNull() || ((IVarNode) rightValue).isNull()) {
            return false;
        }
        return !matches();
    }
}
