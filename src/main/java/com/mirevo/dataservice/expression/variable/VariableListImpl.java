/*
 * Keeps the values of an in list in insertion order in one raw list. The add methods append; the
 * set methods only replace an existing slot, so the list grows only through add. Printing joins
 * the items' own expression strings inside parentheses.
 */
package com.mirevo.dataservice.expression.variable;

import java.util.ArrayList;
import java.util.List;

import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.ExpressionTypes;
import jet.dataengine.api.expression.variable.IConstant;
import jet.dataengine.api.expression.variable.IFormula;
import jet.dataengine.api.expression.variable.IParameter;
import jet.dataengine.api.expression.variable.IVariableExpression;
import jet.dataengine.api.expression.variable.IVariableList;

/**
 * The values of an in list: constants, formulas and parameters, in order; written "(a, b)".
 */
public class VariableListImpl extends AVariableExpression implements IVariableList {

    /**
     * Constants, formulas and parameters share this one list, so an index counts across all three
     * kinds.
     */
    private final List items = new ArrayList();

    public VariableListImpl(String name) {
        super(ExpressionTypes.VARIABLELIST, name);
    }

    protected String text() throws ConditionException {
        StringBuffer text = new StringBuffer("(");
        for (int i = 0; i < items.size(); i++) {
            // Each item's toExpString output is preceded by a comma and space except for the
            // first; an empty list prints "()".
            text.append(i > 0 ? ", " : "").append(((IVariableExpression) items.get(i)).toExpString());
        }
        return text.append(")").toString();
    }

    public int size() {
        return items.size();
    }

    /**
     * Error 8304 means the index is outside the list.
     */
    public IVariableExpression getVariableExp(int index) throws ConditionException {
        if (index < 0 || index >= items.size()) {
            throw new ConditionException(8304, new Object[]{String.valueOf(index)});
        }
        return (IVariableExpression) items.get(index);
    }

    public int indexOf(IVariableExpression exp) {
        // Returns -1 when the expression is not in the list, as List.indexOf does.
        return items.indexOf(exp);
    }

    public void addConstant(IConstant exp) {
        items.add(exp);
    }

    public void addFormula(IFormula exp) {
        items.add(exp);
    }

    public void addParameter(IParameter exp) {
        items.add(exp);
    }

    private void set(IVariableExpression exp, int index) throws ConditionException {
        // Called only for its range check: it throws 8304 for an index outside 0 to size - 1
        // before items.set could throw IndexOutOfBoundsException.
        getVariableExp(index);
        items.set(index, exp);
    }

    public void setConstant(IConstant exp, int index) throws ConditionException {
        set(exp, index);
    }

    public void setFormula(IFormula exp, int index) throws ConditionException {
        set(exp, index);
    }

    public void setParameter(IParameter exp, int index) throws ConditionException {
        set(exp, index);
    }
}
