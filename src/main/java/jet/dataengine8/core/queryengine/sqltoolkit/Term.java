/*
 * Prints a factor and then, when present, its multiplicative chain, for example "a * b / c".
 */
package jet.dataengine8.core.queryengine.sqltoolkit;

/**
 * A factor followed by a chain of * or / and further factors.
 */
public class Term {

    public Factor fct;

    public Term1 term1;

    public String toString() {
        return fct + (term1 != null ? term1.toString() : "");
    }
}
