/*
 * Declares a dimension placed on an edge, whose steps come from the step manager it creates.
 */
package jet.dataengine.api.schema.olap.query.querycoremodel;

import jet.dataengine.api.DSException;

/**
 * A dimension on an edge of a cube view, with the steps that select its members.
 */
public interface DimensionView {
    DimensionStepManager createDimensionStepManager() throws DSException;
}
