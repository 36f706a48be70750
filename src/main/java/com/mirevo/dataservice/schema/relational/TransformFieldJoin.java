/*
 * Pairs two data fields under a join name as a TRANSFORMFIELDJOIN schema object. The pair is fixed
 * at construction, and the getters give the fields back in the order they were given.
 */
package com.mirevo.dataservice.schema.relational;

import com.mirevo.dataservice.api.schema.DataSchemaObjectType;
import com.mirevo.dataservice.api.schema.relational.JDataField;
import com.mirevo.dataservice.api.schema.relational.JFieldJoin;
import com.mirevo.dataservice.schema.ASchemaObject;

import jet.dataengine.api.DSException;

/**
 * A join between two fields of a transform relation schema.
 */
public class TransformFieldJoin extends ASchemaObject implements JFieldJoin {

    /**
     * Final and set once by the constructor; neither field is checked for null.
     */
    private final JDataField first;
    private final JDataField second;

    public TransformFieldJoin(String name, JDataField first, JDataField second) throws DSException {
        super(name, DataSchemaObjectType.TRANSFORMFIELDJOIN);
        this.first = first;
        this.second = second;
    }

    public JDataField getFirstDataField() {
        return first;
    }

    public JDataField getSecondDataField() {
        return second;
    }
}
