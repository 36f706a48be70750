/*
 * Computes one named report formula as an extra column. execute copies the source tuple's values
 * into an array indexed from 1, leaving slot 0 null, and passes it with the tuple's meta data to
 * the formula executor, which looks the formula up by mapping name. toString shows the function as
 * "@" followed by that name.
 */
package com.mirevo.dataservice.relational.extendproject.function.jreportformula;

import com.mirevo.dataservice.api.expression.relational.IRptFormulaExtendFunction;
import com.mirevo.dataservice.api.schema.relational.JRelationMetaData;
import com.mirevo.dataservice.relational.ITuple;
import com.mirevo.dataservice.relational.formulatool.IFormulaExecutor;

import jet.dataengine.api.DSException;

/**
 * A report formula of a query's formula mappings, by mapping name, as an extended column: its
 * value for the row the tuple stands on, computed by the query's formula executor.
 */
public class RptFormulaExtendFunction implements IRptFormulaExtendFunction {

    private final String formulaName;
    private final IFormulaExecutor executor;

    public RptFormulaExtendFunction(String formulaName, IFormulaExecutor executor) {
        this.formulaName = formulaName;
        this.executor = executor;
    }

    public Object execute(ITuple source) throws DSException {
        JRelationMetaData metaData = source.getMetaData();
        // The copy is one longer than the column count so that row[i] holds column i, matching how
        // the executor reads columns 1 to n.
        Object[] row = new Object[metaData.getColumnCount() + 1];
        for (int i = 1; i < row.length; i++) {
            row[i] = source.getObject(i);
        }
        return executor.execute(formulaName, row, metaData);
    }

    public String toString() {
        return "@" + formulaName;
    }
}
