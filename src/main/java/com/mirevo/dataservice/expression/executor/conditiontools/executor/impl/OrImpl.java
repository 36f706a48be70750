/*
 * Logical or over the left and right operands that ABinaryLogicExpression holds. interpret reduces
 * each operand to a boolean through truth and then combines the two with Java's ||. truth either
 * evaluates a nested boolean expression or reads a BIT variable.
 */
package com.mirevo.dataservice.expression.executor.conditiontools.executor.impl;

import com.mirevo.dataservice.expression.executor.conditiontools.executor.FilterException;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.api.ExpTypes;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.api.IBooleanExpression;
import com.mirevo.dataservice.expression.executor.conditiontools.executor.api.IVarNode;

import java.sql.Types;

import jet.dataengine.api.DSException;
import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.IFilterExpression;

/**
 * Or of two operands, each a boolean expression or a BIT variable; a NULL variable counts as
 * false. The right operand is not read when the left one is true.
 */
public final class OrImpl extends ABinaryLogicExpression {

    public OrImpl(IFilterExpression left, IFilterExpression right) throws DSException {
        super(left, right);
    }

    public int FilterType() {
        return ExpTypes.OR;
    }

    /**
     * The parentheses keep the grouping when this is nested: operands written x and y give (x or
     * y).
     */
    public String toExpString() throws ConditionException {
        return "(" + leftValue.toExpString() + " or " + rightValue.toExpString() + ")";
    }

    public boolean interpret() throws FilterException {
        // Because || short-circuits, a right operand that would throw 5838 is not reached when the
        // left operand is true.
        return truth(leftValue) || truth(rightValue);
    }

    /**
     * Error 5838 means the operand is neither a boolean expression nor a BIT variable.
     */
    private static boolean truth(IFilterExpression operand) throws FilterException {
        // The operand's FilterType code, not instanceof, selects the boolean path, so the cast
        // relies on ExpTypes.isBooleanEXP agreeing with the operand's class.
        if (ExpTypes.isBooleanEXP(operand.FilterType())) {
            return ((IBooleanExpression) operand).interpret();
        }
        // Every other operand must be an IVarNode; an operand of any other kind fails this cast
        // with ClassCastException.
        IVarNode node = (IVarNode) operand;
        if (node.getDataType() != Types.BIT) {
            throw new FilterException(5838, new String[]{"UnSupport data type"});
        }
        // NULL and false both give false, and getBoolean is read only from a non-NULL value.
        return !node.isNull() && node.getBoolean();
    }
}
