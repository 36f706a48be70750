package com.mirevo.dataservice.relational.formulatool;

import com.mirevo.dataservice.api.schema.relational.JRelationMetaData;

import jet.dataengine.api.DSException;

/**
 * Computes the formulas of a query for one row: the value of the formula of a mapping name, from
 * the row's columns.
 */
public interface IFormulaExecutor {

    /** Whether a formula of that mapping name can be computed. */
    boolean isFormula(String mappingName);

    /**
     * The formula's value (a Java object, null for NULL) for the row: its values from column 1
     * on, as the meta data describes them.
     */
    Object execute(String mappingName, Object[] row, JRelationMetaData metaData) throws DSException;
}
