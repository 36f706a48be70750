/*
 * DetailTupleFilter walks options 0, 1 and 2 in that order when collecting references, so
 * references in any of the three get bound.
 */
package com.mirevo.dataservice.expression.executor.conditiontools.executor.api;

import jet.dataengine.api.expression.IFilterExpression;

/**
 * A test of a value against two bounds (between): option 0 is the value, 1 the lower and 2 the
 * upper bound.
 */
public interface ITernaryConditionExpression extends IConditionExpression {
    IFilterExpression getOption0();

    IFilterExpression getOption1();

    IFilterExpression getOption2();
}
