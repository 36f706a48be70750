/*
 * Base for a data schema. It adds no members and only passes the name and schema object kind on to
 * the container, whose subclasses register the namespaces.
 */
package com.mirevo.dataservice.schema;

import com.mirevo.dataservice.api.schema.DataSchemaObjectType;
import com.mirevo.dataservice.api.schema.JDataSchema;

import jet.dataengine.api.DSException;

/**
 * The root container of a data schema.
 */
public abstract class ADataSchema extends ASchemaObjectContainer implements JDataSchema {

    protected ADataSchema(String name, DataSchemaObjectType type) throws DSException {
        super(name, type);
    }
}
