/*
 * One link of a multiplicative chain. It prints a space, the sign, a space and its factor, then
 * recurses into the next link, so "* b" followed by "/ c" prints " * b / c".
 */
package jet.dataengine8.core.queryengine.sqltoolkit;

/**
 * One link of a multiplicative chain: the operator, its factor and the rest of the chain.
 */
public class Term1 {

    public String sign;

    public Factor fct;

    public Term1 term1;

    public String toString() {
        return " " + sign + " " + fct + (term1 != null ? term1.toString() : "");
    }
}
