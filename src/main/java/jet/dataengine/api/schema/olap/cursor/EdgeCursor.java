package jet.dataengine.api.schema.olap.cursor;

import java.util.List;

/**
 * A cursor over the positions of one edge of a cube view, with a cursor for each dimension on
 * the edge.
 */
public interface EdgeCursor {
    /** The DimensionCursors of the edge, outermost first. */
    List getDimensionCursor();
}
