/*
 * Signals an aggregation that a measure's data type cannot take, passing a message key and
 * optional arguments on to OLAPException.
 */
package jet.dataengine.api.schema.olap;

/**
 * An aggregation that a measure's data type does not allow (such as the sum of strings).
 */
public class AggregateException extends OLAPException {
    /**
     * The key and the arguments go unchanged to OLAPException.
     */
    public AggregateException(int key, Object[] args) {
        super(key, args);
    }

    public AggregateException(int key) {
        super(key);
    }
}
