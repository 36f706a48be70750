/*
 * A query column whose type comes from a formula it names, looked up by mapping name on each call.
 */
package jet.universe;

import jet.connect.DbColDesc;
import jet.controls.JetString;

/** A query column that selects a formula of the data source, named by its mapping name. */
public class JetUFmlQueryField extends JetUQueryField {

	public JetString formula;

	public JetUFmlQueryField() {
		super();
	}

	void init() {
		super.init();
		formula = new JetString(this, "Formula");
		guiField.set("Standard_FormulaField");
	}

	/** The formula selected, or null when the data source has none of that name. */
	public JetUFormula getFormula() {
		JetUDatabase db = getDatabase();
		// The lookup goes through the map table, so only formulas outside queries are found.
		return db == null ? null : db.getFormulaByResourceName(formula.get());
	}

	public DbColDesc getColDesc() {
		JetUFormula f = getFormula();
		// The description is named after the formula, not after this column. It is null when the
		// formula is missing or does not parse.
		return f == null ? null : f.getColDesc();
	}
}
