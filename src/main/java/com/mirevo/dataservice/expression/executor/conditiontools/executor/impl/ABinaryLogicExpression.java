/*
 * Base for binary logical operators that holds the left and right operands, which subclasses such
 * as AndImpl read in interpret and toExpString.
 */
package com.mirevo.dataservice.expression.executor.conditiontools.executor.impl;

import com.mirevo.dataservice.expression.executor.conditiontools.executor.FilterException;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.api.ExpTypes;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.api.IBinaryLogicExpression;

import jet.dataengine.api.expression.IFilterExpression;

public abstract class ABinaryLogicExpression implements IBinaryLogicExpression {
    protected IFilterExpression leftValue = null;
    protected IFilterExpression rightValue = null;

    /**
     * Each operand must carry the variable or the boolean flag. Left is checked first, so a bad
     * left operand fails with 5824 before right is examined, and a null operand throws
     * NullPointerException on FilterType.
     */
    protected ABinaryLogicExpression(IFilterExpression left, IFilterExpression right) throws FilterException {
        int leftType = left.FilterType();

        if (!ExpTypes.isVariable(leftType) &&
                !ExpTypes.isBooleanEXP(leftType)) {
            throw new FilterException(5824, new String[]{" Misinput filter expression! "});
        }
        this.leftValue = left;

        int rightType = right.FilterType();
        if (!ExpTypes.isVariable(rightType) &&
                !ExpTypes.isBooleanEXP(rightType)) {
            throw new FilterException(5825, new String[]{" Misinput filter expression! "});
        }
        this.rightValue = right;
    }

    public IFilterExpression getLeftValue() {
        return leftValue;
    }

    /**
     * The setters skip the constructor's flag check, so a value stored here is not validated.
     */
    public void setLeftValue(IFilterExpression val) {
        this.leftValue = val;
    }

    public IFilterExpression getRightValue() {
        return rightValue;
    }

    public void setRightValue(IFilterExpression val) {
        this.rightValue = val;
    }
}
