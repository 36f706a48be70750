/*
 * A named operand whose value is kept in the state it inherits from VarNodeImpl. The name is fixed
 * when the object is built and is what the expression text shows.
 */
package com.mirevo.dataservice.expression.executor.conditiontools.executor.impl;

import com.mirevo.dataservice.expression.executor.conditiontools.executor.api.ExpTypes;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.api.IRef;

import jet.dataengine.api.expression.ConditionException;

/**
 * A column (or formula) operand by name. It holds the value of that column in the row being
 * filtered, which DetailTupleFilter loads before each evaluation.
 */
public class RefImpl extends VarNodeImpl implements IRef {

    /**
     * Never null or empty once the constructor has returned.
     */
    private final String name;

    /**
     * A null or empty name is refused.
     */
    public RefImpl(String name) throws ConditionException {
        if (name == null || name.length() == 0) {
            throw new ConditionException(5840, new Object[]{"reference without a name"});
        }
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int FilterType() {
        return ExpTypes.REFERENCE;
    }

    public String toExpString() {
        return "@" + name;
    }
}
