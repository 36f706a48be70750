/*
 * Keeps the data fields of one relation in a DATAFIELD name space registered at construction, next
 * to an alias name held apart from the model's own name.
 */
package com.mirevo.dataservice.schema.relational;

import com.mirevo.dataservice.api.schema.DataSchemaObjectType;
import com.mirevo.dataservice.api.schema.relational.JRelationModel;
import com.mirevo.dataservice.schema.ASchemaObjectContainer;

import jet.dataengine.api.DSException;

/**
 * A table-like model: its data fields by name, and the alias it is known by in a query.
 */
public class RelationModel extends ASchemaObjectContainer implements JRelationModel {

    /**
     * Null until setAliasName is called; nothing here falls back to the model's name.
     */
    protected String aliasName;

    public RelationModel(String name) throws DSException {
        super(name, DataSchemaObjectType.RELATIONMODEL);
        addTypedNameSpace(DataSchemaObjectType.DATAFIELD);
    }

    public String getAliasName() {
        return aliasName;
    }

    public void setAliasName(String aliasName) {
        this.aliasName = aliasName;
    }

    public boolean contains(String fieldName) {
        try {
            return getContentElementInTypedNameSpace(DataSchemaObjectType.DATAFIELD, fieldName) != null;
        } catch (DSException e) {
            return false;
        }
    }
}
