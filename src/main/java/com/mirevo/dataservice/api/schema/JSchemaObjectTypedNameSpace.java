/*
 * Holds one container's objects of one kind, keyed by name and kept in insertion order. getType
 * names that kind, size counts the elements held, and removeAllContentElements empties the
 * namespace.
 */
package com.mirevo.dataservice.api.schema;

import jet.dataengine.api.DSException;

/**
 * The content of a container of one kind, by name, in the order added. A name is unique in it.
 */
public interface JSchemaObjectTypedNameSpace {

    DataSchemaObjectType getType();

    void addContentElement(JSchemaObject element) throws DSException;

    void removeContentElement(JSchemaObject element) throws DSException;

    void removeAllContentElements() throws DSException;

    JSchemaObject getContentElement(String name) throws DSException;

    /** The elements in an array of the given array's type, as Collection.toArray does. */
    Object[] getAllContentElements(Object[] type) throws DSException;

    int size();
}
