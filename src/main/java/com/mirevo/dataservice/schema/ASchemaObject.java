/*
 * Holds the kind of a named schema object and reports it through both getters, which return the
 * same field. dump logs the kind after what the superclass logs.
 */
package com.mirevo.dataservice.schema;

import com.mirevo.dataservice.ANamedObject;
import com.mirevo.dataservice.api.schema.DataSchemaObjectType;
import com.mirevo.dataservice.api.schema.JSchemaObject;

import jet.dataengine.api.DSException;

/**
 * A named schema object of a fixed kind.
 */
public abstract class ASchemaObject extends ANamedObject implements JSchemaObject {

    protected DataSchemaObjectType type;

    protected ASchemaObject(String name, DataSchemaObjectType type) throws DSException {
        super(name);
        this.type = type;
    }

    public DataSchemaObjectType getSchemaObjectType() {
        return type;
    }

    public DataSchemaObjectType getTypedObjectType() {
        return type;
    }

    public void dump() {
        super.dump();
        log.debug("Type: " + type);
    }
}
