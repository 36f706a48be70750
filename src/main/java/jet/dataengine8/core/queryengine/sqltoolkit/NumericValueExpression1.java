/*
 * Each link prints a space on both sides of its operator and then hands on to the next link, so
 * the chain ends where numExp1 is null.
 */
package jet.dataengine8.core.queryengine.sqltoolkit;

/**
 * One link of an additive chain: the operator, its term and the rest of the chain.
 */
public class NumericValueExpression1 {

    public String sign;

    public Term term;

    public NumericValueExpression1 numExp1;

    public String toString() {
        return " " + sign + " " + term + (numExp1 != null ? numExp1.toString() : "");
    }
}
