/*
 * Gives and/or nodes operands that can be read and replaced; each may be any filter expression,
 * including another logic node, so trees nest.
 */
package com.mirevo.dataservice.expression.executor.conditiontools.executor.api;

import jet.dataengine.api.expression.IFilterExpression;

/**
 * And or or of two operands.
 */
public interface IBinaryLogicExpression extends ILogicExpression {
    IFilterExpression getLeftValue();

    void setLeftValue(IFilterExpression val);

    IFilterExpression getRightValue();

    void setRightValue(IFilterExpression val);
}
