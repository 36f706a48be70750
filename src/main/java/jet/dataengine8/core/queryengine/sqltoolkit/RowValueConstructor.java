/*
 * Holds a row value; toString adds parentheses back only for a list (type 1), so both (a, b) and a
 * single a print as written.
 */
package jet.dataengine8.core.queryengine.sqltoolkit;

/**
 * A row value: a parenthesized RowValueConstructorList (type 1) or one RowValueConstructorElement.
 */
public class RowValueConstructor {

    public Object obj;

    public int type;

    public String toString() {
        return type == 1 ? "(" + obj + ")" : String.valueOf(obj);
    }
}
