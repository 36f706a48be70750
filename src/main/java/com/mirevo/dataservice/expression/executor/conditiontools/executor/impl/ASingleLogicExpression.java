/*
 * Base for single-operand logic expressions that keeps one operand, exposed through getValue and
 * setValue.
 */
package com.mirevo.dataservice.expression.executor.conditiontools.executor.impl;

import com.mirevo.dataservice.expression.executor.conditiontools.executor.FilterException;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.api.ExpTypes;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.api.ISingleLogicExpression;

import jet.dataengine.api.expression.IFilterExpression;

public abstract class ASingleLogicExpression implements ISingleLogicExpression {
    protected IFilterExpression value = null;

    /**
     * The operand must carry the boolean or the variable flag, otherwise FilterException 5829 is
     * thrown. For example, CONSTANT passes through its variable flag while UNION fails, and a null
     * operand throws NullPointerException.
     */
    protected ASingleLogicExpression(IFilterExpression val) throws FilterException {
        int valType = val.FilterType();
        if (!ExpTypes.isBooleanEXP(valType) && !ExpTypes.isVariable(valType)) {
            throw new FilterException(5829, new String[]{" Misinput filter expression! "});
        }
        this.value = val;
    }

    /**
     * Replacing the operand here skips the constructor's check.
     */
    public void setValue(IFilterExpression val) {
        this.value = val;
    }

    public IFilterExpression getValue() {
        return value;
    }
}
