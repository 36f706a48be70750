/*
 * A formula that also stores, as a vector property, the conditions it was built from; JetUFormula
 * keeps the formula text itself.
 */
package jet.universe;

import java.util.Vector;

import jet.controls.JetVector;

/** The where formula of a hierarchical data source, with the conditions it was made from. */
public class JetUHDSWhereFormula extends JetUFormula {

	public JetVector conditions;

	public JetUHDSWhereFormula() {
		super();
	}

	void init() {
		super.init();
		conditions = new JetVector(this, "Conditions");
	}

	public Vector getConditions() {
		return conditions.get();
	}
}
