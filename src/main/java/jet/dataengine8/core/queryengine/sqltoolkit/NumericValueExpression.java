/*
 * Stores an additive expression as its first term plus a linked chain of further links, and
 * toString joins them, as in a + b - c.
 */
package jet.dataengine8.core.queryengine.sqltoolkit;

/**
 * A term followed by a chain of +, - or || and further terms.
 */
public class NumericValueExpression {

    public Term term;

    public NumericValueExpression1 numExp1;

    public String toString() {
        return term + (numExp1 != null ? numExp1.toString() : "");
    }
}
