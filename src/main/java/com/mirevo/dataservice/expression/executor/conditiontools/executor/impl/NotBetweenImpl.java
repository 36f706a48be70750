/*
 * Negated range test. It holds a BetweenImpl built on the very same operand objects, so values
 * loaded into them for a row are seen by both. interpret negates that result after its own NULL
 * check.
 */
package com.mirevo.dataservice.expression.executor.conditiontools.executor.impl;

import com.mirevo.dataservice.expression.executor.conditiontools.executor.FilterException;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.api.ExpTypes;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.api.IRef;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.api.IVar;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.api.IVarNode;

import jet.dataengine.api.expression.ConditionException;

/**
 * The negation of BetweenImpl on the same operands, except that a NULL tested value is never
 * outside the range.
 */
public final class NotBetweenImpl extends ATernaryConditionExpression {

    private final BetweenImpl between;

    public NotBetweenImpl(IRef test, IVar lower, IVar upper) throws FilterException {
        super(test, lower, upper);
        between = new BetweenImpl(test, lower, upper);
    }

    public int FilterType() {
        return ExpTypes.NOT_BETWEEN;
    }

    /**
     * For example, operands printed as a, 1 and 10 give a NOT BETWEEN (1, 10).
     */
    public String toExpString() throws ConditionException {
        return testValue.toExpString() + " NOT BETWEEN (" + lowerBound.toExpString() + ", "
                + upperBound.toExpString() + ")";
    }

    public boolean interpret() throws FilterException {
        // Checked before negating, so a NULL tested value gives false whatever BetweenImpl returns
        // for it.
        if (((IVarNode) testValue).isNull()) {
            return false;
        }
        return !between.interpret();
    }
}
