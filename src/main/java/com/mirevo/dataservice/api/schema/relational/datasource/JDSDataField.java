/*
 * Adds what reading from a source needs to a data field: the column's name in the source and its
 * position in the fetched result.
 */
package com.mirevo.dataservice.api.schema.relational.datasource;

import com.mirevo.dataservice.api.schema.relational.JDataField;

/**
 * A data field read from a data source, with the column's name there and its place in the result.
 */
public interface JDSDataField extends JDataField {

    String getNameInDs();

    int getFieldIndex();

    void setFieldIndex(int fieldIndex);

    boolean isCaseSensitive();
}
