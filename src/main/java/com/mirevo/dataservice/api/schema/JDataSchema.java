package com.mirevo.dataservice.api.schema;

/**
 * A whole data schema: the root container of its schema objects.
 */
public interface JDataSchema extends JSchemaObjectContainer {
}
