/*
 * Names the two data fields whose values pair rows across relation models in a join.
 */
package com.mirevo.dataservice.api.schema.relational;

import com.mirevo.dataservice.api.schema.JSchemaObject;

/**
 * A join between two data fields of a schema.
 */
public interface JFieldJoin extends JSchemaObject {

    JDataField getFirstDataField();

    JDataField getSecondDataField();
}
