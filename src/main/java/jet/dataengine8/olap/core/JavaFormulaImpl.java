package jet.dataengine8.olap.core;

import jet.formula.JavaFormula;

/**
 * The formula environment of the cube's own formulas (the special date grouping formulas), which
 * use only the built-in functions and the record set on it.
 */
public class JavaFormulaImpl extends JavaFormula {
}
