/*
 * Keeps a constant's text alongside an optional typed value and a null flag. Once setObjectValue
 * sets a typed value, it is returned in place of the text. setValue drops the typed value again,
 * so the constant has to be read anew, which needParse reports.
 */
package com.mirevo.dataservice.expression.variable;

import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.ExpressionTypes;
import jet.dataengine.api.expression.variable.IConstant;

/**
 * A literal value, given as text and read as its data type once that is known; written in
 * single quotes, or "null".
 */
public class ConstantImpl extends AVariableExpression implements IConstant {

    private String value;
    private Object objectValue;
    private boolean isNull;

    public ConstantImpl(String value) {
        super(ExpressionTypes.CONSTANT, value);
        this.value = value;
        this.isNull = value == null;
    }

    protected String text() {
        // A null constant prints as the bare word null without quotes, and setNull(true) makes it
        // print that way even while text remains.
        return isNull ? "null" : "'" + value + "'";
    }

    public String getName() {
        return value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
        this.name = value;
        // A new text invalidates any typed value read from the old one.
        this.objectValue = null;
        this.isNull = value == null;
    }

    /**
     * The typed value set last, or the text when none is set.
     */
    public Object getObjectValue() {
        return (objectValue != null) ? objectValue : value;
    }

    public void setObjectValue(Object objectValue) {
        this.objectValue = objectValue;
        // Setting a typed value on a null constant makes it non-null. Clearing the typed value
        // leaves the constant non-null as long as text remains.
        this.isNull = objectValue == null && value == null;
    }

    public boolean isNull() {
        return isNull;
    }

    public void setNull(boolean isNull) {
        this.isNull = isNull;
    }

    /** Whether the text still has to be read as the data type. */
    public boolean needParse() {
        return objectValue == null && !isNull;
    }
}
