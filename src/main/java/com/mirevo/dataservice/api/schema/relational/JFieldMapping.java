/*
 * Ties an attribute to its source and to the result set column that is read for it.
 */
package com.mirevo.dataservice.api.schema.relational;

/**
 * An attribute that maps a source: a data field (type 0), a formula or a parameter.
 */
public interface JFieldMapping extends JAttribute {

    int getFieldMappingType();

    /** The column (from 1) of the result set that holds the mapping's value; -1 for none. */
    int getFieldIndex();

    void setFieldIndex(int fieldIndex);
}
