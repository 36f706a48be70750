/*
 * Represents every kind of operator by one int code, so a single class serves the condition, logic
 * and calculate operator interfaces together. The code is fixed at construction and drives
 * equality, hashing and the printed name; the subclasses only preset it and add marker interfaces.
 */
package com.mirevo.dataservice.expression.tuple.op;

import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.OperatorTypes;
import jet.dataengine.api.expression.calculate.op.IBinaryCalculateOperator;
import jet.dataengine.api.expression.calculate.op.ISingleCalculateOperator;
import jet.dataengine.api.expression.calculate.op.ITripleCalculateOperator;
import jet.dataengine.api.expression.tuple.op.IBinaryConditionOperator;
import jet.dataengine.api.expression.tuple.op.IBinaryLogicOperator;
import jet.dataengine.api.expression.tuple.op.ISingleConditionOperator;
import jet.dataengine.api.expression.tuple.op.ISingleLogicOperator;
import jet.dataengine.api.expression.tuple.op.ITripleConditionOperator;

/**
 * An operator of a condition, logic or calculate expression, told by its OperatorTypes code.
 * Operators are equal when their codes are.
 */
public class OperatorImpl implements ISingleConditionOperator, IBinaryConditionOperator, ITripleConditionOperator,
        ISingleLogicOperator, IBinaryLogicOperator, ISingleCalculateOperator, IBinaryCalculateOperator,
        ITripleCalculateOperator {

    private final int type;

    public OperatorImpl(int type) {
        this.type = type;
    }

    public int operatorType() {
        return type;
    }

    /**
     * Only the codes are compared, so an EqualsImpl and a plain OperatorImpl built with
     * OperatorTypes.EQUALS are equal; the instanceof test also makes null unequal.
     */
    public boolean equals(Object obj) {
        return obj instanceof OperatorImpl && ((OperatorImpl) obj).type == type;
    }

    /**
     * Returning the code keeps hashCode consistent with equals, so operators work as map keys by
     * kind.
     */
    public int hashCode() {
        return type;
    }

    /**
     * The operator's OperatorTypes name, or its code when it has none.
     */
    public String toString() {
        try {
            return OperatorTypes.getOpTypeName(type);
        } catch (ConditionException e) {
            return String.valueOf(type);
        }
    }
}
