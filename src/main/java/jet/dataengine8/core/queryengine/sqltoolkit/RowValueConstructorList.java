/*
 * Holds the elements of a row list in source order and prints them separated by ", " without
 * parentheses, which RowValueConstructor adds around them.
 */
package jet.dataengine8.core.queryengine.sqltoolkit;

import java.util.Vector;

/**
 * The elements of a parenthesized row value.
 */
public class RowValueConstructorList extends Vector<RowValueConstructorElement> {

    private static final long serialVersionUID = 1L;

    /**
     * An empty list prints as an empty string.
     */
    public synchronized String toString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < size(); i++) {
            sb.append(i > 0 ? ", " : "").append(elementAt(i));
        }
        return sb.toString();
    }
}
