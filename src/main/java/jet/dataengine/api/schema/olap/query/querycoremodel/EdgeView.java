/*
 * Declares an edge builder: views are created for a dimension name or for the measures, and
 * addDimensionView places a view on the edge.
 */
package jet.dataengine.api.schema.olap.query.querycoremodel;

import jet.dataengine.api.DSException;

/**
 * An edge of a cube view and the dimension views on it, in order.
 */
public interface EdgeView {
    /**
     * Takes the dimension's name; the measure view's factory, createMeasreView, is spelled as it
     * stands.
     */
    DimensionView createDimensionView(String dimensionName) throws DSException;

    /** The view that lays the measures of the cube along the edge. */
    DimensionView createMeasreView() throws DSException;

    void addDimensionView(DimensionView view) throws DSException;
}
