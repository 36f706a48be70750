/*
 * Presents a report parameter as a data field so that a query can select it like a column: the
 * alias is the mapping name, the mapping type is 2, and the value, data type and stored procedure
 * position are read from the wrapped parameter on every call. It belongs to no relation model, so
 * its qualified name is the bare mapping name, and it depends on no other fields.
 */
package com.mirevo.dataservice.relational.datasource;

import com.mirevo.dataservice.api.schema.relational.JDataField;
import com.mirevo.dataservice.api.schema.relational.JRelationModel;

import jet.connect.DbValue;
import jet.dataengine.api.DSException;

/**
 * A column of a query that stands for a report parameter, known by its mapping name.
 */
public class ParameterMapping extends ADataField {

    private final JParameter parameter;

    /**
     * A null parameter is accepted here, but then getDbValue, getDataType and getparameterIndex
     * throw NullPointerException.
     */
    public ParameterMapping(String mappingName, JParameter parameter) throws DSException {
        super(mappingName);
        this.parameter = parameter;
        this.aliasName = mappingName;
        this.fieldMappingType = 2;
    }

    public JParameter getParameter() {
        return parameter;
    }

    public DbValue getDbValue() {
        return parameter.getDbValue();
    }

    public int getDataType() {
        return parameter.getDataType();
    }

    /** The parameter's place in a stored procedure call, or -1. */
    public int getparameterIndex() {
        return parameter.getParameterIndex();
    }

    public JRelationModel getRelationModel() {
        return null;
    }

    public JDataField[] getDependentDataFields() {
        return new JDataField[0];
    }

    public int getPrecision() {
        return 0;
    }

    public int getScale() {
        return 0;
    }

    public int getLength() {
        return 0;
    }

    /** Unknown (java.sql.ResultSetMetaData.columnNullableUnknown). */
    public int isNullable() {
        return 2;
    }

    public boolean isCurrency() {
        return false;
    }
}
