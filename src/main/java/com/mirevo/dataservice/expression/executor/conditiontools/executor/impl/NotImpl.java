/*
 * Logical not over the one operand that ASingleLogicExpression keeps in value. interpret picks a
 * path by the operand's FilterType code. A boolean expression is evaluated and then negated.
 * Anything else is treated as a variable node, which must hold BIT data.
 */
package com.mirevo.dataservice.expression.executor.conditiontools.executor.impl;

import com.mirevo.dataservice.expression.executor.conditiontools.executor.FilterException;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.api.ExpTypes;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.api.IBooleanExpression;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.api.IVarNode;

import java.sql.Types;

import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.IFilterExpression;

/**
 * Negates a boolean expression or a BIT variable. A NULL variable gives false, as in AndImpl.
 */
public final class NotImpl extends ASingleLogicExpression {

    public NotImpl(IFilterExpression val) throws FilterException {
        super(val);
    }

    public int FilterType() {
        return ExpTypes.NOT;
    }

    /**
     * The parentheses keep the grouping when this is nested: an operand written x gives (not x).
     */
    public String toExpString() throws ConditionException {
        return "(not " + value.toExpString() + ")";
    }

    /**
     * Error 5837 means the operand is a variable of another type than BIT.
     */
    public boolean interpret() throws FilterException {
        // Boolean expressions are recognised by their FilterType code, not by instanceof, so the
        // cast to IBooleanExpression relies on ExpTypes.isBooleanEXP agreeing with the operand's
        // class.
        if (ExpTypes.isBooleanEXP(value.FilterType())) {
            return !((IBooleanExpression) value).interpret();
        }
        // Every operand that is not a boolean expression is cast to IVarNode, so an operand of any
        // other kind fails here with ClassCastException.
        IVarNode node = (IVarNode) value;
        if (node.getDataType() != Types.BIT) {
            throw new FilterException(5837, new String[]{"UnSupport data type"});
        }
        // NULL is tested first, so getBoolean is read only from a non-NULL value. NULL and true
        // both give false, and only false gives true.
        return !node.isNull() && !node.getBoolean();
    }
}
