/*
 * Prints the outer-join marks around the operator text exactly as parsed. type only classifies the
 * operator and plays no part in printing.
 */
package jet.dataengine8.core.queryengine.sqltoolkit;

/**
 * A comparison operator: type 0 =, 1 <, 2 >, 3 <>, 4 <=, 5 >=; str is the operator as written,
 * loj and roj an outer-join mark written before or after it.
 */
public class CompOprt {

    public int type;

    public String str;

    public String loj;

    public String roj;

    public String toString() {
        return (loj != null ? loj : "") + str + (roj != null ? roj : "");
    }
}
