/*
 * Passes when its operand holds a value; it never throws, since no comparison is made.
 */
package com.mirevo.dataservice.expression.executor.conditiontools.executor.impl;

import com.mirevo.dataservice.expression.executor.conditiontools.executor.api.ExpTypes;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.api.IVar;

import jet.dataengine.api.expression.ConditionException;

public final class IsNotNullImpl extends ASingleConditionExpression {

    public IsNotNullImpl(IVar val) {
        super(val);
    }

    public int FilterType() {
        return ExpTypes.ISNOTNULL;
    }

    public String toExpString() throws ConditionException {
        return "(" + value.toExpString() + " is not null)";
    }

    /**
     * The operand is cast to IVar; a NULL operand gives false, and any value, including 0, gives
     * true.
     */
    public boolean interpret() {
        return ((IVar) value).isNull() == false;
    }
}
