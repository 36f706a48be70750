/*
 * Single entry point for building a query's formula executor: it forwards its arguments to the
 * package-private RptFormulaExecutor, so callers outside the package see only IFormulaExecutor. A
 * null JavaFormula is accepted there and replaced by a fresh one.
 */
package com.mirevo.dataservice.relational.formulatool;

import java.util.Hashtable;

import jet.dataengine.api.DSException;
import jet.dataengine.api.query.SpecialFields;
import jet.dataengine8.core.queryengine.transform.AttributeContainer;
import jet.formula.JavaFormula;

/**
 * Makes the formula executor of a query: its formulas are the formula mappings of the attribute
 * container, run in the query's formula environment with its special fields and parameter values.
 */
public class FormulaExecutorFactory {

    /**
     * Private so the class offers only its static factory method.
     */
    private FormulaExecutorFactory() {
    }

    public static IFormulaExecutor getFormulaExecutor(AttributeContainer container, JavaFormula javaFormula,
            SpecialFields specialFields, Hashtable parameters) throws DSException {
        return new RptFormulaExecutor(container, javaFormula, specialFields, parameters);
    }
}
