package com.mirevo.dataservice.expression.executor.conditiontools.executor.api;

/**
 * A test of one variable (is null, is not null).
 */
public interface ISingleConditionExpression extends IConditionExpression, ISingleExpression {
}
