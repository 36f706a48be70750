/*
 * Declares the read side of a cube view: its edge cursors, a no-record flag, and measure values at
 * the members the dimension cursors stand on. Moving a DimensionCursor therefore changes what
 * getValue returns.
 */
package jet.dataengine.api.schema.olap.cursor;

import java.util.List;

import jet.dataengine.api.DSException;

/**
 * A cursor over the cells of a cube view, with a cursor for each ordinate edge.
 */
public interface CubeCursor {
    /** The EdgeCursors of the ordinate edges (columns first, then rows). */
    List getOrdinateEdge();

    /** Whether the cube holds no record. */
    boolean isNoRecord();

    /**
     * The value of the named measure over the records at the members the dimension cursors stand
     * on (a dimension whose cursor stands on no member is left open); null where no record is.
     */
    Object getValue(String measureName) throws DSException;

    /**
     * Releases the cursor once reading is done.
     */
    void close() throws DSException;
}
