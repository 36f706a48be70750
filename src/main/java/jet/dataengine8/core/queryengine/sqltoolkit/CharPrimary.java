/*
 * Holds one parsed character primary and prints its object's text; a null obj prints as "null".
 */
package jet.dataengine8.core.queryengine.sqltoolkit;

/**
 * A character primary; obj is a ValueExpressionPrimary.
 */
public class CharPrimary {

    public Object obj;

    public int type;

    public String toString() {
        return String.valueOf(obj);
    }
}
