/*
 * A lookup from a mapping name to the formula registered under it.
 */
package jet.dataengine8.core.queryengine.transform;

import jet.formula.JetRptFormula;

/**
 * Finds a formula by its mapping name, for working out which formulas and database fields a
 * query needs.
 */
public interface IFormulaFetcher {

    JetRptFormula getJetRptFormula(String mappingName);
}
