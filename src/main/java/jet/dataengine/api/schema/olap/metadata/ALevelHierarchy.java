/*
 * Base for level hierarchies: a schema object container that also keeps a reference to a
 * dimension. The reference is stored by setDefaultedDimension, and both getDimension and
 * getDefaultedDimension return that same stored object without copying it.
 */
package jet.dataengine.api.schema.olap.metadata;

import com.mirevo.dataservice.api.schema.DataSchemaObjectType;
import com.mirevo.dataservice.schema.ASchemaObjectContainer;

import jet.dataengine.api.DSException;

public abstract class ALevelHierarchy extends ASchemaObjectContainer implements JLevelHierarchy {

    /**
     * Marked transient, so Java serialization skips it and it reads back as null until it is set
     * again.
     */
    protected transient JDimension defaultedDimension;

    protected ALevelHierarchy(String name, DataSchemaObjectType type) throws DSException {
        super(name, type);
    }

    public JDimension getDimension() throws DSException {
        return defaultedDimension;
    }

    public JDimension getDefaultedDimension() {
        return defaultedDimension;
    }

    public void setDefaultedDimension(JDimension defaultedDimension) {
        this.defaultedDimension = defaultedDimension;
    }
}
