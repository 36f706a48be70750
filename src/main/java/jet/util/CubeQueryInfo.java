/*
 * Reports a Cube query's state as GroupQueryInfo's text, with its first five characters replaced
 * by "Cube".
 */
package jet.util;

/**
 * The state of one Cube query of the data engine, as reported by its task; the same facts as
 * of a group query.
 */
public class CubeQueryInfo extends GroupQueryInfo {
    public String toString() {
        return "Cube" + super.toString().substring("Group".length());
    }
}
