/*
 * Wraps exactly one of two formula kinds under a name, a catalog formula or a report formula; the
 * constructor used decides which, and the other field stays null. getDataType maps the wrapped
 * formula's SQL type to the library's own type code through Types.sqlTypeToType, reading the
 * report formula's column description when there is no catalog formula.
 */
package com.mirevo.dataservice.relational.datasource;

import com.mirevo.api.datatypes.Types;
import com.mirevo.dataservice.ANamedObject;

import jet.dataengine.api.DSException;
import jet.formula.JetRptFormula;
import jet.universe.JetUFormula;

/**
 * A report formula of the catalog that a query computes, by name; its data type is the formula's
 * SQL type.
 */
public class Formula extends ANamedObject {

    /**
     * Null when the object was built from a report formula; getDataType relies on exactly one of
     * the two being set.
     */
    private final JetUFormula formula;

    /** The report formula itself, for a constant formula of a dynamic query; else null. */
    private final JetRptFormula rptFormula;

    public Formula(String name, JetUFormula formula) throws DSException {
        super(name);
        this.formula = formula;
        this.rptFormula = null;
    }

    public Formula(String name, JetRptFormula rptFormula) throws DSException {
        super(name);
        this.formula = null;
        this.rptFormula = rptFormula;
    }

    public JetRptFormula getJetRptFormula() {
        return rptFormula;
    }

    public JetUFormula getJetUFormula() {
        return formula;
    }

    public int getDataType() {
        if (formula == null) {
            return Types.sqlTypeToType(rptFormula.getColDesc().getSqlType());
        }
        return Types.sqlTypeToType(formula.getSqlType());
    }
}
