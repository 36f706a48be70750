/*
 * A DSDataField with one extra flag, isForeignKey, which is false by default. Both constructors
 * pass their arguments straight to DSDataField, and only setForeignKey changes the flag.
 */
package com.mirevo.dataservice.schema.relational;

import com.mirevo.dataservice.schema.relational.datasource.DSDataField;

import jet.dataengine.api.DSException;

/**
 * A field of a relation transformed from another source (XML); it may be the relation's key or a
 * key of its parent relation.
 */
public class TransformDataField extends DSDataField {

    /**
     * True marks the field as holding a key of the parent relation rather than a value of its own.
     */
    private boolean isForeignKey = false;

    public TransformDataField(String name) throws DSException {
        super(name);
    }

    public TransformDataField(String name, int dataType, int precision, int scale, int length,
            boolean isCurrency, int isNullable, boolean isCaseSensitive) throws DSException {
        super(name, dataType, precision, scale, length, isCurrency, isNullable, isCaseSensitive);
    }

    public boolean isForeignKey() {
        return isForeignKey;
    }

    public void setForeignKey(boolean isForeignKey) {
        this.isForeignKey = isForeignKey;
    }

}
