/*
 * Holds what every data source field shares: the alias it is known by, the result set column it is
 * read from (from 1), the mapping kind and the source and target encodings, with -1 meaning unset
 * for the column and both encodings. Subclasses supply the relation model and the data type.
 * getQualifyName puts the model's name and a dot before the field name only when the model exists
 * and has a non-empty name, so a field AMOUNT of model Orders is "Orders.AMOUNT", and a field with
 * no model stays "AMOUNT".
 */
package com.mirevo.dataservice.relational.datasource;

import com.mirevo.dataservice.api.schema.DataSchemaObjectType;
import com.mirevo.dataservice.api.schema.relational.JDataField;
import com.mirevo.dataservice.api.schema.relational.JFieldMapping;
import com.mirevo.dataservice.api.schema.relational.JRelationModel;
import com.mirevo.dataservice.schema.ASchemaObject;

import jet.dataengine.api.DSException;

/**
 * Base of the fields of a data source: name, alias, mapping type and text encodings.
 */
public abstract class ADataField extends ASchemaObject implements JDataField, JFieldMapping {

    /**
     * Starts null; the formula and parameter mappings set it to their mapping name.
     */
    protected String aliasName;
    /** 0 for a data field. */
    protected int fieldMappingType;
    /**
     * Both encodings are only stored and handed back here; -1 means none was set.
     */
    protected int fromEncoding = -1;
    protected int toEncoding = -1;
    /** The column (from 1) of the result set that holds the value; -1 for none. */
    protected int fieldIndex = -1;

    protected ADataField(String name) throws DSException {
        super(name, DataSchemaObjectType.DATAFIELD);
    }

    public String getAliasName() {
        return aliasName;
    }

    public void setAliasName(String aliasName) {
        this.aliasName = aliasName;
    }

    /**
     * Gives the schema name, not the alias.
     */
    public String getAttributeName() {
        return name;
    }

    public abstract JRelationModel getRelationModel();

    public String getQualifyName() {
        JRelationModel model = getRelationModel();
        return (model != null && model.getName() != null && model.getName().length() > 0)
                ? model.getName() + "." + name : name;
    }

    public int getFieldIndex() {
        return fieldIndex;
    }

    public void setFieldIndex(int fieldIndex) {
        this.fieldIndex = fieldIndex;
    }

    public int getFieldMappingType() {
        return fieldMappingType;
    }

    /** Text is compared with case unless a data source field says otherwise. */
    public boolean isCaseSensitive() {
        return true;
    }

    public int getFromEncoding() {
        return fromEncoding;
    }

    public void setFromEncoding(int fromEncoding) {
        this.fromEncoding = fromEncoding;
    }

    public int getToEncoding() {
        return toEncoding;
    }

    public void setToEncoding(int toEncoding) {
        this.toEncoding = toEncoding;
    }

    /**
     * Logs the base object's details first, then the alias on its own line.
     */
    public void dump() {
        super.dump();
        log.debug("AliasName: " + aliasName);
    }
}
