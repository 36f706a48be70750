package jet.dataengine.api.schema.olap.query.querycoremodel;

import jet.dataengine.api.DSException;

/**
 * A view of a cube: its ordinate edges (columns, then rows) and the dimensions on them.
 */
public interface CubeView {
    EdgeView createOrdinateEdge() throws DSException;
}
