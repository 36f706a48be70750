/*
 * A primary value with a type code. It prints a bound parameter value when there is one, and
 * otherwise prints its object.
 */
package jet.dataengine8.core.queryengine.sqltoolkit;

/**
 * A primary value: type 0 literal, 1 set function, 2 function, 3 column, 4 parenthesized value,
 * 8 mapping name. paramValue is the SQL text of a parameter value bound in its place.
 */
public class ValueExpressionPrimary {

    public Object obj;

    public int type;

    public String paramValue;

    public String toString() {
        // A bound parameter value takes precedence over every type, including type 4.
        if (paramValue != null) {
            return paramValue;
        }
        // Only type 4 is wrapped in parentheses, so an object "x + 1" prints as "(x + 1)". Every
        // other type prints through String.valueOf, so a null object prints as "null".
        return type == 4 ? "(" + obj + ")" : String.valueOf(obj);
    }
}
