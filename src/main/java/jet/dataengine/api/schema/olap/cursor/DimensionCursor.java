package jet.dataengine.api.schema.olap.cursor;

import jet.dataengine.api.DSException;

/**
 * A cursor over the members of one dimension of an edge.
 */
public interface DimensionCursor {
    void beforeFirst() throws DSException;
}
