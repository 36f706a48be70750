/*
 * Declares a forward-only cursor over the members of one dimension.
 */
package jet.dataengine.api.schema.olap.cursor;

import jet.dataengine.api.DSException;

/**
 * A cursor over the members of one dimension of an edge.
 */
public interface DimensionCursor {
    /**
     * Puts the cursor before the first member, so getMember gives null until the next call to next
     * moves onto that member.
     */
    void beforeFirst() throws DSException;

    /** Moves to the next member; false past the last. */
    boolean next() throws DSException;

    /** The member the cursor stands on; null before the first and past the last. */
    Object getMember() throws DSException;
}
