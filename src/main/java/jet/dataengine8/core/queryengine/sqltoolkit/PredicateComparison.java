/*
 * Holds the two sides and the operator of a comparison, printed with single spaces between them,
 * as in @x >= 10.
 */
package jet.dataengine8.core.queryengine.sqltoolkit;

/**
 * row operator row.
 */
public class PredicateComparison {

    public RowValueConstructor rowVal1;

    public CompOprt operator;

    public RowValueConstructor rowVal2;


    public String toString() {
        return rowVal1 + " " + operator + " " + rowVal2;
    }
}
