/*
 * Declares how a cube view is built and read. Ordinate edges are created one by one, dimension
 * views are placed on each edge, and createCursor then reads the cells.
 */
package jet.dataengine.api.schema.olap.query.querycoremodel;

import java.util.List;

import jet.dataengine.api.DSException;
import jet.dataengine.api.schema.olap.cursor.CubeCursor;

/**
 * A view of a cube: its ordinate edges (columns, then rows) and the dimensions on them.
 */
public interface CubeView {
    /**
     * Each call adds an edge: the first one made is the column edge and the second the row edge.
     */
    EdgeView createOrdinateEdge() throws DSException;

    /** The ordinate edges made so far, in order: columns, then rows. */
    List getOrdinateEdges();

    /** A cursor over the cells of the view as its edges lay them out. */
    CubeCursor createCursor() throws DSException;
}
