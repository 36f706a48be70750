/*
 * Single-operand logic expression whose one operand can be read and replaced through getValue and
 * setValue.
 */
package com.mirevo.dataservice.expression.executor.conditiontools.executor.api;

import jet.dataengine.api.expression.IFilterExpression;

public interface ISingleLogicExpression extends ILogicExpression, ISingleExpression {
    void setValue(IFilterExpression val);

    IFilterExpression getValue();
}
