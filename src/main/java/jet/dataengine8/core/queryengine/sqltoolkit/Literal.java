/*
 * Holds a literal's text exactly as written in the condition, so toString rebuilds the source,
 * while type only sorts it.
 */
package jet.dataengine8.core.queryengine.sqltoolkit;

/**
 * A literal: type 1 number, 2 string, 3 TRUE or FALSE, 4 escape form, 0 typed date or time.
 */
public class Literal {

    public int type;

    public String str;

    public String toString() {
        return str;
    }
}
