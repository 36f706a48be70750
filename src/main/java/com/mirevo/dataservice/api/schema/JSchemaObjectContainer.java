/*
 * Holds schema objects grouped by kind into typed namespaces, one per kind, reached with
 * getTypedNameSpace. Adding and removing go through the container.
 */
package com.mirevo.dataservice.api.schema;

import jet.dataengine.api.DSException;

/**
 * A schema object holding other schema objects in typed namespaces.
 */
public interface JSchemaObjectContainer extends JSchemaObject {

    JSchemaObjectTypedNameSpace getTypedNameSpace(DataSchemaObjectType type) throws DSException;

    void addContentElement(JSchemaObject element) throws DSException;

    void removeContentElement(JSchemaObject element) throws DSException;

    /** Every element of every namespace, in an array of the given array's type. */
    Object[] getAllContentElements(Object[] array);
}
