/*
 * Base for one-operand conditions that holds a single operand, which the constructor takes as an
 * IVar with no type or null check. setValue accepts any IFilterExpression, so afterwards the
 * stored operand need not be an IVar.
 */
package com.mirevo.dataservice.expression.executor.conditiontools.executor.impl;

import com.mirevo.dataservice.expression.executor.conditiontools.executor.api.ISingleConditionExpression;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.api.IVar;

import jet.dataengine.api.expression.IFilterExpression;

public abstract class ASingleConditionExpression implements ISingleConditionExpression {
    protected IFilterExpression value = null;

    protected ASingleConditionExpression(IVar val) {
        this.value = val;
    }

    public IFilterExpression getValue() {
        return value;
    }

    public void setValue(IFilterExpression val) {
        this.value = val;
    }
}
