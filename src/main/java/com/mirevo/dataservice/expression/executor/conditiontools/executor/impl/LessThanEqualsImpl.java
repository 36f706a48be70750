/*
 * Less-than-or-equal test over the shared compare; NULL on either side gives false before accept
 * is asked.
 */
package com.mirevo.dataservice.expression.executor.conditiontools.executor.impl;

import com.mirevo.dataservice.expression.executor.conditiontools.executor.FilterException;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.api.ExpTypes;

import jet.dataengine.api.expression.IFilterExpression;

public final class LessThanEqualsImpl extends ACompareExpression {

    public LessThanEqualsImpl(IFilterExpression left, IFilterExpression right) throws FilterException {
        super(left, right);
    }

    public int FilterType() {
        return ExpTypes.LESSTHANEQUALS;
    }

    protected String operator() {
        return "<=";
    }

    /**
     * For example, 4 against 4 gives 0 and passes; 5 against 4 gives a positive result and fails.
     */
    protected boolean accept(int c) {
        return c<=0;
    }
}
