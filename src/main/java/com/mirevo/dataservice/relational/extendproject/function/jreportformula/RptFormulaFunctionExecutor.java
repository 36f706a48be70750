/*
 * Applies an ordered list of extend functions to each source row and writes the result of function
 * i into column i+1 of the target tuple, overwriting what the previous row left there.
 */
package com.mirevo.dataservice.relational.extendproject.function.jreportformula;

import com.mirevo.dataservice.api.expression.relational.IRptFormulaExtendFunction;
import com.mirevo.dataservice.api.schema.relational.JRelationMetaData;
import com.mirevo.dataservice.relational.ITuple;
import com.mirevo.dataservice.relational.RelationMetaData;
import com.mirevo.dataservice.relational.extendproject.function.FunctionTuple;

import jet.dataengine.api.DSException;

/**
 * Runs report-formula extend functions row by row: function n fills column n of the function
 * tuple.
 */
public class RptFormulaFunctionExecutor {

    private final IRptFormulaExtendFunction[] functions;
    private RelationMetaData outputMetaData;
    private JRelationMetaData inputMetaData;

    public RptFormulaFunctionExecutor(IRptFormulaExtendFunction[] functions) {
        this.functions = functions;
    }

    /** The columns the functions fill. */
    public void setExecutableFunctions(RelationMetaData outputMetaData) {
        this.outputMetaData = outputMetaData;
    }

    /** The columns of the rows the functions read. */
    public void initMetaData(JRelationMetaData inputMetaData) {
        this.inputMetaData = inputMetaData;
    }

    public void execute(ITuple source, FunctionTuple target) throws DSException {
        // Functions run in array order; a DSException stops the loop, and later columns keep the
        // previous row's values unless the target was reset.
        for (int i = 0; i < functions.length; i++) {
            target.set(i + 1, functions[i].execute(source));
        }
    }
}
