package com.mirevo.dataservice.relational.datasource;

import com.mirevo.api.datatypes.Types;
import com.mirevo.dataservice.ANamedObject;

import jet.dataengine.api.DSException;
import jet.universe.JetUFormula;

/**
 * A report formula of the catalog that a query computes, by name; its data type is the formula's
 * SQL type.
 */
public class Formula extends ANamedObject {

    private final JetUFormula formula;

    public Formula(String name, JetUFormula formula) throws DSException {
        super(name);
        this.formula = formula;
    }

    public JetUFormula getJetUFormula() {
        return formula;
    }

    public int getDataType() {
        return Types.sqlTypeToType(formula.getSqlType());
    }
}
