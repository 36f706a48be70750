package com.mirevo.dataservice.expression.executor.conditiontools.executor.api;

import jet.dataengine.api.expression.IFilterExpression;

/**
 * A node that works on a whole relation rather than on one row's values.
 */
public interface ISetExpression extends IFilterExpression {
}
