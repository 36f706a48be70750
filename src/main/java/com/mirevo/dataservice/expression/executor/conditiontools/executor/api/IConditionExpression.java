/*
 * Boolean expression that evaluates itself through interpret, returning true or false or throwing
 * FilterException.
 */
package com.mirevo.dataservice.expression.executor.conditiontools.executor.api;

import com.mirevo.dataservice.expression.executor.conditiontools.executor.FilterException;

public interface IConditionExpression extends IBooleanExpression {
    boolean interpret() throws FilterException;
}
