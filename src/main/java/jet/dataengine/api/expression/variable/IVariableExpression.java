/*
 * Gives every leaf of an expression an int data type that can be read and set, and the setter may
 * refuse the value with a ConditionException.
 */
package jet.dataengine.api.expression.variable;

import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.ConditionException;

/**
 * A leaf of an expression: a reference, constant, formula, parameter or list of them, with its data type.
 */
public interface IVariableExpression extends IExpression {
    int getDataType();

    void setDataType(int dataType) throws ConditionException;
}
