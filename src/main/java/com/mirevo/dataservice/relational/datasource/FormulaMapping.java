/*
 * Presents a formula as a data field so that a query can treat a computed column like a stored
 * one: the alias is the mapping name, the mapping type is 1 and the data type is the formula's. It
 * belongs to no relation model, so its qualified name is the bare mapping name, and it depends on
 * no other fields.
 */
package com.mirevo.dataservice.relational.datasource;

import com.mirevo.dataservice.api.schema.relational.JDataField;
import com.mirevo.dataservice.api.schema.relational.JRelationModel;

import jet.dataengine.api.DSException;

/**
 * A column of a query computed by a formula, known by its mapping name.
 */
public class FormulaMapping extends ADataField {

    private final Formula formula;

    /**
     * RptFormulaExecutor finds formula mappings by alias, so the alias must equal the mapping
     * name.
     */
    public FormulaMapping(String mappingName, Formula formula) throws DSException {
        super(mappingName);
        this.formula = formula;
        this.aliasName = mappingName;
        this.fieldMappingType = 1;
    }

    public Formula getFormula() {
        return formula;
    }

    public int getDataType() {
        return formula.getDataType();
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
