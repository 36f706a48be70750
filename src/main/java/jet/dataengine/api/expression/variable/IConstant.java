/*
 * Holds a value in two forms, the text and the typed object. needParse tells whether the object
 * must still be built from the text. The null flag is kept apart from both forms, and the setters
 * may reject a value with ConditionException.
 */
package jet.dataengine.api.expression.variable;

import jet.dataengine.api.expression.ConditionException;

/**
 * A constant value, kept as text (getValue) and as an object of its data type (getObjectValue).
 */
public interface IConstant extends IVariableExpression {
    String getValue() throws ConditionException;

    void setValue(String value) throws ConditionException;

    Object getObjectValue() throws ConditionException;

    void setObjectValue(Object value) throws ConditionException;

    boolean isNull();

    void setNull(boolean isNull) throws ConditionException;

    /** Whether the text still has to be parsed into the object value. */
    boolean needParse();
}
