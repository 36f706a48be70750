/*
 * interpret reads the values already put into the tree's references, so callers load the row
 * first, as DetailTupleFilter.filterTuple does.
 */
package com.mirevo.dataservice.expression.executor.conditiontools.executor.api;

import com.mirevo.dataservice.expression.executor.conditiontools.executor.FilterException;

import jet.dataengine.api.expression.IFilterExpression;

/**
 * A filter node that evaluates to true or false on the operands' current values.
 */
public interface IBooleanExpression extends IFilterExpression {
    boolean interpret() throws FilterException;
}
