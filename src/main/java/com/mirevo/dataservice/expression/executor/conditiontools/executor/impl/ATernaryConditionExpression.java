/*
 * Base for three-operand conditions that stores a test value plus lower and upper bounds, returned
 * by getOption0, getOption1 and getOption2 in that order.
 */
package com.mirevo.dataservice.expression.executor.conditiontools.executor.impl;

import com.mirevo.dataservice.expression.executor.conditiontools.executor.api.ITernaryConditionExpression;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.api.IVar;

import jet.dataengine.api.expression.IFilterExpression;

public abstract class ATernaryConditionExpression implements ITernaryConditionExpression {
    /**
     * The fields are package-private so that BetweenImpl, in the same package, can reassign them
     * after its checks and read them in interpret.
     */
    IFilterExpression testValue = null;
    IFilterExpression lowerBound = null;
    IFilterExpression upperBound = null;

    /**
     * No type or null check is made here.
     */
    protected ATernaryConditionExpression(IVar test, IVar lower, IVar upper) {
        this.testValue = test;
        this.lowerBound = lower;
        this.upperBound = upper;
    }

    public IFilterExpression getOption0() {
        return testValue;
    }

    public IFilterExpression getOption1() {
        return lowerBound;
    }

    public IFilterExpression getOption2() {
        return upperBound;
    }
}
