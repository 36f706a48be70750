/*
 * Declares an ordered, named container of dimensions, top first. It supports replacing them all
 * from an array, adding and removing one, finding one by name and copying, and each of these may
 * throw DSException.
 */
package jet.dataengine.api.schema.olap;

import com.mirevo.dataservice.api.schema.JSchemaObjectContainer;
import jet.dataengine.api.DSException;
import jet.dataengine.api.schema.olap.metadata.JDimension;

/**
 * A hierarchy of dimensions, from the top down.
 */
public interface JDimensionHierarchy extends JSchemaObjectContainer {
    void setDimensions(JDimension[] dimensions) throws DSException;

    JDimension[] getDimensions() throws DSException;

    void addDimension(JDimension dimension) throws DSException;

    void removeDimension(JDimension dimension) throws DSException;

    JDimension getDimension(String name) throws DSException;

    /**
     * copy returns a new JDimensionHierarchy.
     */
    JDimensionHierarchy copy() throws DSException;
}
