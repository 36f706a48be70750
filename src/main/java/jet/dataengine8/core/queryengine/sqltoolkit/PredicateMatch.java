/*
 * Holds a MATCH test of a row against a subquery; UNIQUE and matchType are printed only when
 * present, each followed by a space.
 */
package jet.dataengine8.core.queryengine.sqltoolkit;

/**
 * row MATCH [UNIQUE] [FULL | PARTIAL] subquery.
 */
public class PredicateMatch {

    public RowValueConstructor rowVal;

    public boolean uniqueMatch;

    public String matchType;

    public Subquery subquery;


    public String toString() {
        return rowVal + " MATCH " + (uniqueMatch ? "UNIQUE " : "") + (matchType != null ? matchType + " " : "") + subquery;
    }
}
