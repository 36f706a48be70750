/*
 * An ordered list of leaves read by index. Constants, formulas and parameters each have their own
 * typed methods, which append to the end or place the leaf at a given index. Each of these methods
 * may refuse the leaf with a ConditionException.
 */
package jet.dataengine.api.expression.variable;

import jet.dataengine.api.expression.ConditionException;

/**
 * A list of constants, formulas and parameters (the right side of IN).
 */
public interface IVariableList extends IVariableExpression {
    int size();

    IVariableExpression getVariableExp(int index) throws ConditionException;

    int indexOf(IVariableExpression exp);

    void addConstant(IConstant exp) throws ConditionException;

    void addFormula(IFormula exp) throws ConditionException;

    void addParameter(IParameter exp) throws ConditionException;

    void setConstant(IConstant exp, int index) throws ConditionException;

    void setFormula(IFormula exp, int index) throws ConditionException;

    void setParameter(IParameter exp, int index) throws ConditionException;
}
