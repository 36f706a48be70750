/*
 * Every schema element reports a name and a kind, and the kind decides which typed namespace of a
 * container holds it.
 */
package com.mirevo.dataservice.api.schema;

/**
 * A named object of a data schema, of one DataSchemaObjectType.
 */
public interface JSchemaObject {

    String getName();

    DataSchemaObjectType getSchemaObjectType();

    /** Same as getSchemaObjectType. */
    DataSchemaObjectType getTypedObjectType();

    void dump();
}
