/*
 * Holds the tested row and the two bounds of a BETWEEN; when bNot is set, NOT goes before BETWEEN,
 * as in x NOT BETWEEN 1 AND 5.
 */
package jet.dataengine8.core.queryengine.sqltoolkit;

/**
 * row [NOT] BETWEEN row AND row.
 */
public class PredicateBetween {

    public RowValueConstructor rowVal1;

    public RowValueConstructor rowVal2;

    public RowValueConstructor rowVal3;

    public boolean bNot;


    public String toString() {
        return rowVal1 + (bNot ? " NOT" : "") + " BETWEEN " + rowVal2 + " AND " + rowVal3;
    }
}
