/*
 * Holds the name and data type shared by constants, formulas, parameters, references and in lists.
 * Each subclass passes its expression type code up to AExpression and adds its own text().
 */
package com.mirevo.dataservice.expression.variable;

import com.mirevo.dataservice.expression.AExpression;

import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.variable.IVariableExpression;

/**
 * A leaf of an expression: a name or value of a java.sql.Types data type (0 until known).
 */
public abstract class AVariableExpression extends AExpression implements IVariableExpression {

    /**
     * Protected so that ConstantImpl can keep the name in step with its value when setValue
     * changes it.
     */
    protected String name;
    private int dataType = 0;

    protected AVariableExpression(int type, String name) {
        super(type);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getDataType() {
        return dataType;
    }

    /**
     * Stores any code without checking it, and this method never throws the declared
     * ConditionException.
     */
    public void setDataType(int dataType) throws ConditionException {
        this.dataType = dataType;
    }
}
