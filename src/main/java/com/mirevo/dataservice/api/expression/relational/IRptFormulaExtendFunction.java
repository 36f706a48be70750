package com.mirevo.dataservice.api.expression.relational;

import com.mirevo.dataservice.relational.ITuple;

import jet.dataengine.api.DSException;
import jet.dataengine.api.expression.IExtendFunction;

/**
 * A report formula that computes an extended column from a row.
 */
public interface IRptFormulaExtendFunction extends IExtendFunction {

    /** The value of the formula for the row the tuple stands on. */
    Object execute(ITuple source) throws DSException;
}
