/*
 * A column leaf of an expression, known by attribute name. Its setters take the column's metadata:
 * length, case sensitivity, currency, JDBC nullability, precision and scale. Each setter may
 * refuse the value with a ConditionException.
 */
package jet.dataengine.api.expression.variable;

import jet.dataengine.api.expression.ConditionException;

/**
 * A reference to a column (attribute) by name.
 */
public interface IReference extends IVariableExpression {
    String getAttributeName();

    boolean isQualifyName();

    void setLength(int value) throws ConditionException;

    void setCaseSensitive(boolean value) throws ConditionException;

    void setCurrency(boolean value) throws ConditionException;

    /** The JDBC nullability code of the column (ResultSetMetaData.columnNullable ...). */
    void setNullable(int value) throws ConditionException;

    void setPrecision(int value) throws ConditionException;

    void setScale(int value) throws ConditionException;
}
