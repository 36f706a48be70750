/*
 * Passes only when its operand is NULL; it never throws, since no comparison is made.
 */
package com.mirevo.dataservice.expression.executor.conditiontools.executor.impl;

import com.mirevo.dataservice.expression.executor.conditiontools.executor.api.ExpTypes;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.api.IVar;

import jet.dataengine.api.expression.ConditionException;

public final class IsNullImpl extends ASingleConditionExpression {

    public IsNullImpl(IVar val) {
        super(val);
    }

    public int FilterType() {
        return ExpTypes.ISNULL;
    }

    public String toExpString() throws ConditionException {
        return "(" + value.toExpString() + " is null)";
    }

    /**
     * A value of 0 or false is not NULL, so it gives false here.
     */
    public boolean interpret() {
        return ((IVar) value).isNull() == true;
    }
}
