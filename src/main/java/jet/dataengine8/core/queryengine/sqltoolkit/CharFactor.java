/*
 * Printed as the primary with the collate text appended directly, adding no space between them.
 */
package jet.dataengine8.core.queryengine.sqltoolkit;

/**
 * A character primary with an optional collate clause.
 */
public class CharFactor {

    public CharPrimary cp;

    public String cc;

    public String toString() {
        return cp + (cc != null ? cc : "");
    }
}
