/*
 * Declares a cube measure with the list of aggregation types it allows, which can be replaced as a
 * whole or changed one type at a time.
 */
package jet.dataengine.api.schema.olap.metadata;

import jet.dataengine.api.DSException;
import jet.dataengine.api.schema.olap.AggregationType;
import jet.dataengine.api.schema.olap.JCubeMetaData;

/**
 * A measure of a cube and the aggregations it allows.
 */
public interface JMeasure extends JCubeMetaData {
    AggregationType[] getAggregationTypes() throws DSException;

    void setAggregationTypes(AggregationType[] aggregationTypes) throws DSException;

    void addAggregationType(AggregationType aggregationType) throws DSException;

    /**
     * Returns whether the type was removed, so a type that was not in the list can be told apart.
     */
    boolean removeAggregationType(AggregationType aggregationType) throws DSException;
}
