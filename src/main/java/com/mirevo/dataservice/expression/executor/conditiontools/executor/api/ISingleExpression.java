/*
 * Not itself a filter expression; DetailTupleFilter descends through getValue to find references
 * beneath it.
 */
package com.mirevo.dataservice.expression.executor.conditiontools.executor.api;

import jet.dataengine.api.expression.IFilterExpression;

/**
 * A node with one operand.
 */
public interface ISingleExpression {
    void setValue(IFilterExpression val);

    IFilterExpression getValue();
}
