/*
 * Names a report formula. The constructor refuses a missing or blank name, and the formula prints
 * as its name after an @.
 */
package com.mirevo.dataservice.expression.variable;

import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.ExpressionTypes;
import jet.dataengine.api.expression.variable.IFormula;

/**
 * A report formula by name, written "@name".
 */
public class FormulaImpl extends AVariableExpression implements IFormula {

    /**
     * Error 8302 means the name is empty.
     */
    public FormulaImpl(String name) throws ConditionException {
        super(ExpressionTypes.FORMULA, name);
        // trim() makes a name made only of spaces count as empty. Null is tested first, so trim()
        // never sees it, and the thrown exception means no refused object is ever returned.
        if (name == null || name.trim().length() == 0) {
            throw new ConditionException(8302, new Object[]{"formula name is empty"});
        }
    }

    protected String text() {
        return "@" + name;
    }

    public String getResourceName() {
        return name;
    }
}
