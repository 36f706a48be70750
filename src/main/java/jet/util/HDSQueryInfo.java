/*
 * Reports an HDS query's state as GroupQueryInfo's text, with its first five characters replaced
 * by "HDS".
 */
package jet.util;

/**
 * The state of one HDS query of the data engine, as reported by its task; the same facts as
 * of a group query.
 */
public class HDSQueryInfo extends GroupQueryInfo {
    public String toString() {
        return "HDS" + super.toString().substring("Group".length());
    }
}
