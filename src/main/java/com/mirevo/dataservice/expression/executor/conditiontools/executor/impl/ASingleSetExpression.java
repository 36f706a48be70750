/*
 * Base for one-operand set expressions that pairs an IRelationData with an optional boolean filter
 * expression, exposed through getValue and setValue.
 */
package com.mirevo.dataservice.expression.executor.conditiontools.executor.impl;

import com.mirevo.dataservice.expression.executor.conditiontools.executor.FilterException;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.api.ExpTypes;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.api.ISetExpression;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.api.ISingleExpression;
import com.mirevo.dataservice.relational.IRelationData;

import jet.dataengine.api.expression.IFilterExpression;

/**
 * For all sigle set expression
 *
 */
public abstract class ASingleSetExpression implements ISetExpression, ISingleExpression {
    /**
     * Stored as given; the constructor does not check it for null.
     */
    protected IRelationData relation = null;
    protected IFilterExpression value = null;
    /**
     * value may be null; a non-null value must be a boolean expression
     *
     */
    protected ASingleSetExpression(IRelationData relation, IFilterExpression val) throws FilterException {
        this.relation = relation;
        // Example: AND passes the boolean test and is kept, while CONSTANT lacks the boolean flag
        // and ends in FilterException 5830.
        if (val == null || ExpTypes.isBooleanEXP(val.FilterType())) {
            this.value = val;
        } else {
            throw new FilterException(5830, new String[]{" Misinput filter expression! "});
        }
    }

    /**
     * Takes any expression, including one the constructor would reject.
     */
    public void setValue(IFilterExpression val) {
    	this.value = val;
    }
    
    public IFilterExpression getValue() {
        return value;
    }
    

}
