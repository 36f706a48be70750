/*
 * Wraps a value expression object with a type code and prints the object as it is.
 */
package jet.dataengine8.core.queryengine.sqltoolkit;

/**
 * A value expression; obj is a NumericValueExpression (type 1).
 */
public class ValueExpression {

    public Object obj;

    public int type;

    public String toString() {
        return String.valueOf(obj);
    }
}
