/*
 * Holds a comparison of a row with the rows of a subquery; quantifier is printed as stored,
 * between the operator and the subquery.
 */
package jet.dataengine8.core.queryengine.sqltoolkit;

/**
 * row operator ALL, SOME or ANY subquery.
 */
public class PredicateQuantified {

    public RowValueConstructor rowVal;

    public CompOprt operator;

    public String quantifier;

    public Subquery subquery;


    public String toString() {
        return rowVal + " " + operator + " " + quantifier + " " + subquery;
    }
}
