/*
 * A relation model is a container of its data fields. contains tests a field name, and setName
 * renames the model.
 */
package com.mirevo.dataservice.api.schema.relational;

import com.mirevo.dataservice.api.schema.JSchemaObjectContainer;

/**
 * A table-like model holding its data fields.
 */
public interface JRelationModel extends JSchemaObjectContainer {

    String getAliasName();

    void setName(String name);

    boolean contains(String fieldName);
}
