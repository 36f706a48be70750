/*
 * Holds an EXISTS test over a subquery, printed with NOT first when bNot is set.
 */
package jet.dataengine8.core.queryengine.sqltoolkit;

/**
 * [NOT] EXISTS subquery.
 */
public class PredicateExists {

    public boolean bNot;

    public Subquery subquery;


    public String toString() {
        return (bNot ? "NOT " : "") + "EXISTS " + subquery;
    }
}
