/*
 * Wraps a TransformRelationSchema so catalog code can hold it and replace it through a getter and
 * a setter; the schema is stored as passed, without checks.
 */
package jet.universe;

import com.mirevo.dataservice.schema.relational.TransformRelationSchema;

/**
 * The relation schema (linked tables) that an XML connection of the catalog is transformed
 * into.
 */
public class JetUTransformRelationSchema {

    private TransformRelationSchema schema;

    public JetUTransformRelationSchema(TransformRelationSchema schema) {
        this.schema = schema;
    }

    public TransformRelationSchema getTransformRelationSchema() {
        return schema;
    }

    public void setTransformRelationSchema(TransformRelationSchema schema) {
        this.schema = schema;
    }
}
