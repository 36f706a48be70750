/*
 * Names a report parameter. Construction decides whether it is a reference parameter, and that
 * flag cannot change afterwards; the parameter prints as its name after an @.
 */
package com.mirevo.dataservice.expression.variable;

import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.ExpressionTypes;
import jet.dataengine.api.expression.variable.IParameter;

/**
 * A report parameter by name, written "@name"; a reference parameter names a column rather than
 * giving a value.
 */
public class ParameterImpl extends AVariableExpression implements IParameter {

    private final boolean refParameter;

    /**
     * Error 8303 means the name is empty.
     */
    public ParameterImpl(String name, boolean refParameter) throws ConditionException {
        super(ExpressionTypes.PARAMETER, name);
        // Null is tested before trim() is called, so a null name gives error 8303 and not a
        // NullPointerException.
        if (name == null || name.trim().length() == 0) {
            throw new ConditionException(8303, new Object[]{"parameter name is empty"});
        }
        this.refParameter = refParameter;
    }

    protected String text() {
        return "@" + name;
    }

    public boolean isRefParameter() {
        return refParameter;
    }
}
