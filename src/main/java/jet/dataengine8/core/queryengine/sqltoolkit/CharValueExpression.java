/*
 * Head of a concatenation: printing writes the first factor, then each link of the chain adds " ||
 * " and its own factor.
 */
package jet.dataengine8.core.queryengine.sqltoolkit;

/**
 * A character factor followed by a chain of || and further factors.
 */
public class CharValueExpression {

    public CharFactor cf;

    public CharValueExpression1 charVal1;

    public String toString() {
        return cf + (charVal1 != null ? charVal1.toString() : "");
    }
}
