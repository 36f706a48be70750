package jet.universe;

import java.util.Vector;

import jet.formula.FormulaInfo;

/** A catalog resource computed by a formula: a formula, a summary, a where formula. */
public interface JetUFormulaInterface {

	/** The formula text. */
	public String getExpression();

	/** What the parsed formula refers to and computes. */
	public FormulaInfo getFormulaInfo();

	/** Names of the formulas the formula refers to. */
	public Vector getRefFormuFld();
}
