/*
 * Keeps relation models in a name space of their own, typed RELATIONMODEL, which the constructor
 * registers on top of what ADataSchema sets up. Adding, looking up, listing and deleting all go
 * through that one name space by model name, so a subclass gets model storage without keeping a
 * map of its own.
 */
package com.mirevo.dataservice.schema.relational;

import com.mirevo.dataservice.api.schema.DataSchemaObjectType;
import com.mirevo.dataservice.api.schema.relational.JRelationModel;
import com.mirevo.dataservice.api.schema.relational.JRelationalSchema;
import com.mirevo.dataservice.schema.ADataSchema;

import jet.dataengine.api.DSException;

/**
 * A data schema of relations: its relation models by name, besides what a subclass keeps.
 */
public abstract class ARelationalSchema extends ADataSchema implements JRelationalSchema {

    protected ARelationalSchema(String name, DataSchemaObjectType type) throws DSException {
        super(name, type);
        // Registered here so that the accessors below find the name space from construction on.
        addTypedNameSpace(DataSchemaObjectType.RELATIONMODEL);
    }

    public void addRelationModel(JRelationModel model) throws DSException {
        getTypedNameSpace(DataSchemaObjectType.RELATIONMODEL).addContentElement(model);
    }

    /**
     * Null when there is no model of that name.
     */
    public JRelationModel getRelationModel(String name) throws DSException {
        return (JRelationModel) getContentElementInTypedNameSpace(DataSchemaObjectType.RELATIONMODEL, name);
    }

    public JRelationModel[] getRelationModels() throws DSException {
        // The empty JRelationModel array sets the element type of the returned array, so the cast
        // holds.
        return (JRelationModel[]) getAllContentElementsInTypedNameSpace(DataSchemaObjectType.RELATIONMODEL,
                new JRelationModel[0]);
    }

    public void delRelationModel(String name) throws DSException {
        JRelationModel model = getRelationModel(name);
        if (model != null) {
            getTypedNameSpace(DataSchemaObjectType.RELATIONMODEL).removeContentElement(model);
        }
    }
}
