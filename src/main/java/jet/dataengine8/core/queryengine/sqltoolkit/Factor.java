/*
 * Prints the sign, when there is one, directly before the primary: sign "-" and primary x give -x.
 */
package jet.dataengine8.core.queryengine.sqltoolkit;

/**
 * A numeric primary with an optional sign.
 */
public class Factor {

    public String sign;

    public NumericPrimary numPrim;

    public String toString() {
        return (sign != null ? sign : "") + numPrim;
    }
}
