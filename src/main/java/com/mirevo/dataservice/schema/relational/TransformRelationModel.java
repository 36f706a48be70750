/*
 * Extends RelationModel so that its DATAFIELD name space holds TransformDataField objects, which
 * also serve as the relation's attributes. It carries the XmlTransformToRelation that says how XML
 * elements become rows. Fields are added with a back link to this model, looked up and removed by
 * name, and listed as a typed array; the transform object is only held here, and callers set and
 * read it.
 */
package com.mirevo.dataservice.schema.relational;

import com.mirevo.dataservice.api.schema.DataSchemaObjectType;
import com.mirevo.dataservice.api.schema.relational.JAttribute;
import com.mirevo.dataservice.schema.relational.datasource.xml.XmlTransformToRelation;

import jet.dataengine.api.DSException;

/**
 * A relation made from another source (XML): its fields in order and how the source turns into
 * its rows.
 */
public class TransformRelationModel extends RelationModel {

    private XmlTransformToRelation transformToRelation;

    public TransformRelationModel(String name) throws DSException {
        super(name);
    }

    public void addTransformDataField(TransformDataField field) throws DSException {
        // Sets the field's relation model before storing the field, so a field found later through
        // this model points back to it.
        field.setRelationModel(this);
        addContentElement(field);
    }

    public TransformDataField getTransformDataField(String fieldName) throws DSException {
        return (TransformDataField) getContentElementInTypedNameSpace(DataSchemaObjectType.DATAFIELD, fieldName);
    }

    public TransformDataField[] getTransformDataFields() throws DSException {
        return (TransformDataField[]) getAllContentElementsInTypedNameSpace(DataSchemaObjectType.DATAFIELD,
                new TransformDataField[0]);
    }

    public void removeFieldByName(String fieldName) throws DSException {
        TransformDataField field = getTransformDataField(fieldName);
        if (field != null) {
            // An unknown name is ignored rather than reported.
            removeContentElement(field);
        }
    }

    /**
     * The fields, in order, as the columns of the relation's rows.
     */
    public JAttribute[] getAttributes() throws DSException {
        return getTransformDataFields();
    }

    public XmlTransformToRelation getTransformToRelation() {
        return transformToRelation;
    }

    public void setTransformToRelation(XmlTransformToRelation transformToRelation) {
        this.transformToRelation = transformToRelation;
    }
}
