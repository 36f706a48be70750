/*
 * Declares a dimension hierarchy that knows its dimension and can be copied.
 */
package jet.dataengine.api.schema.olap.metadata;

import com.mirevo.dataservice.api.schema.JSchemaObjectContainer;
import jet.dataengine.api.DSException;

/**
 * A hierarchy of a dimension.
 */
public interface JLevelHierarchy extends JSchemaObjectContainer {
    JDimension getDimension() throws DSException;

    /**
     * The defaulted dimension is set and read apart from getDimension, and its accessors declare
     * no DSException.
     */
    JDimension getDefaultedDimension();

    void setDefaultedDimension(JDimension dimension);

    JLevelHierarchy copy() throws DSException;
}
