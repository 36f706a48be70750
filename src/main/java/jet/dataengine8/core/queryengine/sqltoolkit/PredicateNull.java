/*
 * Holds an IS NULL test on a row value; bNot switches the printed form to IS NOT NULL.
 */
package jet.dataengine8.core.queryengine.sqltoolkit;

/**
 * row IS [NOT] NULL.
 */
public class PredicateNull {

    public RowValueConstructor rowVal;

    public boolean bNot;


    public String toString() {
        return rowVal + (bNot ? " IS NOT NULL" : " IS NULL");
    }
}
