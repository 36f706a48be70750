/*
 * Holds a column's name, alias and fixed SQL description for attributes the data service builds
 * itself, such as those RelationMetaDataFactory makes for result-set columns that no container
 * attribute matches. Only the alias can change after construction.
 */
package com.mirevo.dataservice.relational;

import com.mirevo.dataservice.api.schema.DataSchemaObjectType;
import com.mirevo.dataservice.api.schema.relational.JAttribute;
import com.mirevo.dataservice.schema.ASchemaObject;

import jet.dataengine.api.DSException;

/**
 * A column of a relation made by the data service itself (an extended or projected column):
 * its name and SQL description. Its alias is its name until set.
 */
public class Attribute extends ASchemaObject implements JAttribute {

    /**
     * Null until setAliasName is called; getAliasName then falls back to the name, and setting
     * null restores that fallback.
     */
    private String aliasName;
    private final int dataType;
    private final int precision;
    private final int scale;
    private final int length;
    private final int nullable;
    private final boolean currency;

    public Attribute(String name, int dataType, int precision, int scale, int length, int nullable,
            boolean currency) throws DSException {
        // Passes the name with the DATAFIELD object type to ASchemaObject, whose constructor can
        // throw DSException.
        super(name, DataSchemaObjectType.DATAFIELD);
        this.dataType = dataType;
        this.precision = precision;
        this.scale = scale;
        this.length = length;
        this.nullable = nullable;
        this.currency = currency;
    }

    public String getAliasName() {
        return (aliasName != null) ? aliasName : name;
    }

    public void setAliasName(String aliasName) {
        this.aliasName = aliasName;
    }

    public String getAttributeName() {
        return name;
    }

    public int getDataType() {
        return dataType;
    }

    public int getPrecision() {
        return precision;
    }

    public int getScale() {
        return scale;
    }

    public int getLength() {
        return length;
    }

    /**
     * The JDBC-style int that ResultSetMetaData.isNullable gives when the factory builds the
     * attribute, not a boolean.
     */
    public int isNullable() {
        return nullable;
    }

    public boolean isCurrency() {
        return currency;
    }

    /** Text is compared with case, as a column is unless its description says otherwise. */
    public boolean isCaseSensitive() {
        return true;
    }

    public int getFromEncoding() {
        return -1;
    }

    public int getToEncoding() {
        return -1;
    }
}
