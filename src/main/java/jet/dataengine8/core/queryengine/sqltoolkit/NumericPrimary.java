/*
 * Pairs a primary value with the text that follows it. toString appends extra with no separator,
 * so any spacing must be inside extra itself.
 */
package jet.dataengine8.core.queryengine.sqltoolkit;

/**
 * A primary value with an optional cast (":: type") or collate clause in extra.
 */
public class NumericPrimary {

    public Object obj;

    public int type;

    public String extra;

    public String toString() {
        return obj + (extra != null ? extra : "");
    }
}
