/*
 * Greater-than-or-equal test over the shared compare; NULL on either side gives false before
 * accept is asked.
 */
package com.mirevo.dataservice.expression.executor.conditiontools.executor.impl;

import com.mirevo.dataservice.expression.executor.conditiontools.executor.FilterException;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.api.ExpTypes;

import jet.dataengine.api.expression.IFilterExpression;

public final class MoreThanEqualsImpl extends ACompareExpression {

    public MoreThanEqualsImpl(IFilterExpression left, IFilterExpression right) throws FilterException {
        super(left, right);
    }

    public int FilterType() {
        return ExpTypes.MORE_THAN_EUQALS;
    }

    protected String operator() {
        return ">=";
    }

    /**
     * For example, 4 against 4 gives 0 and passes; 3 against 4 is negative and fails.
     */
    protected boolean accept(int c) {
        return c>=0;
    }
}
