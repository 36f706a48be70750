/*
 * Holds the two row values of an OVERLAPS test and prints them on either side of the keyword.
 */
package jet.dataengine8.core.queryengine.sqltoolkit;

/**
 * row OVERLAPS row.
 */
public class PredicateOverlaps {

    public RowValueConstructor rowVal1;

    public RowValueConstructor rowVal2;


    public String toString() {
        return rowVal1 + " OVERLAPS " + rowVal2;
    }
}
