/*
 * A field tied to the relation model that owns it, which is where getQualifyName takes the model
 * part of its dotted name.
 */
package com.mirevo.dataservice.api.schema.relational;

/**
 * An attribute that stands in a relation model.
 */
public interface JDataField extends JAttribute {

    JRelationModel getRelationModel();

    /** The model's name and the field's name, joined by a dot. */
    String getQualifyName();

    /** The data fields this one is computed from; a plain field gives itself. */
    JDataField[] getDependentDataFields();
}
