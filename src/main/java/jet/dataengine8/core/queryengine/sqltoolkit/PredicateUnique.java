/*
 * Holds a UNIQUE test over a subquery, printed with NOT first when bNot is set.
 */
package jet.dataengine8.core.queryengine.sqltoolkit;

/**
 * [NOT] UNIQUE subquery.
 */
public class PredicateUnique {

    public boolean bNot;

    public Subquery subquery;


    public String toString() {
        return (bNot ? "NOT " : "") + "UNIQUE " + subquery;
    }
}
