/*
 * Links form a singly linked list that ends at a null charVal1. Each prints its separator and
 * factor, then the rest, so a, b, c gives a || b || c.
 */
package jet.dataengine8.core.queryengine.sqltoolkit;

/**
 * One link of a concatenation chain.
 */
public class CharValueExpression1 {

    public CharFactor cf;

    public CharValueExpression1 charVal1;

    public String toString() {
        return " || " + cf + (charVal1 != null ? charVal1.toString() : "");
    }
}
