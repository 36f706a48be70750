/*
 * Declares a factory that builds a dimension step of the requested DimensionStepType.
 */
package jet.dataengine.api.schema.olap.query.querycoremodel;

import jet.dataengine.api.DSException;
import jet.dataengine.api.schema.olap.enumerations.DimensionStepType;

/**
 * Makes the member selecting steps of a dimension view.
 */
public interface DimensionStepManager {
    DimensionStep createDimensionStep(DimensionStepType type) throws DSException;
}
