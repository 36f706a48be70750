package com.mirevo.dataservice.expression.executor.conditiontools.executor.api;

/**
 * A boolean node that combines boolean operands (and, or, not).
 */
public interface ILogicExpression extends IBooleanExpression {
}
