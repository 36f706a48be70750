/*
 * Names a column and carries its description fields: length, case sensitivity, currency,
 * nullability, precision and scale. These start at defaults and are filled only through the
 * setters, and nothing here reads them.
 */
package com.mirevo.dataservice.expression.variable;

import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.ExpressionTypes;
import jet.dataengine.api.expression.variable.IReference;

/**
 * A column by name, "table.column" for a qualified name; written "@name". It carries the
 * column's description once checked against a relation.
 */
public class ReferenceImpl extends AVariableExpression implements IReference {

    /**
     * Until they are set, a column counts as case sensitive and nullable, with length, precision
     * and scale 0.
     */
    private int length;
    private boolean caseSensitive = true;
    private boolean currency;
    private int nullable = java.sql.ResultSetMetaData.columnNullable;
    private int precision;
    private int scale;

    /**
     * Error 8301 means the name is empty.
     */
    public ReferenceImpl(String name) throws ConditionException {
        super(ExpressionTypes.REFERENCE, name);
        if (name == null || name.trim().length() == 0) {
            throw new ConditionException(8301, new Object[]{"reference name is empty"});
        }
    }

    protected String text() {
        return "@" + name;
    }

    public String getAttributeName() {
        // Uses the last dot, so for "db.orders.total" the attribute name is "total"; a name
        // without a dot is returned whole.
        int dot = name.lastIndexOf('.');
        return (dot < 0) ? name : name.substring(dot + 1);
    }

    public boolean isQualifyName() {
        // The test is greater than 0, not 0 or more, so ".col" with a leading dot is not counted
        // as qualified, although getAttributeName still strips it to "col".
        return name.indexOf('.') > 0;
    }

    public void setLength(int value) {
        length = value;
    }

    public int getLength() {
        return length;
    }

    public void setCaseSensitive(boolean value) {
        caseSensitive = value;
    }

    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    public void setCurrency(boolean value) {
        currency = value;
    }

    public boolean isCurrency() {
        return currency;
    }

    public void setNullable(int value) {
        nullable = value;
    }

    public int isNullable() {
        return nullable;
    }

    public void setPrecision(int value) {
        precision = value;
    }

    public int getPrecision() {
        return precision;
    }

    public void setScale(int value) {
        scale = value;
    }

    public int getScale() {
        return scale;
    }
}
