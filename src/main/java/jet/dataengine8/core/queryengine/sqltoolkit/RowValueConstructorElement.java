/*
 * Holds one element of a row value; for NULL and DEFAULT the keyword is printed and valExp is not
 * consulted.
 */
package jet.dataengine8.core.queryengine.sqltoolkit;

/**
 * One element of a row value: a value expression (type 0), NULL (type 1) or DEFAULT (type 2).
 */
public class RowValueConstructorElement {

    public ValueExpression valExp;

    public int type;

    public String toString() {
        return type == 1 ? "NULL" : type == 2 ? "DEFAULT" : String.valueOf(valExp);
    }
}
