/*
 * Makes a catalog formula into a computed selected column. The formula supplies the column's name
 * and type, and its resource name is kept as the mapping name. Copies share the same formula
 * object.
 */
package jet.universe.psql;

import java.util.Vector;

import jet.universe.JetUFormula;
import toolkit.db.PsqlSelColumn;

/**
 * A selected column of a query that is a formula of the catalog: a computed column named by the
 * formula, which SQL writes as '@' and its name.
 */
public class RptPsqlFormulaColumn extends PsqlSelColumn {

	private JetUFormula formula;

	public RptPsqlFormulaColumn() {
		// Every instance is computed from the start, including the bare ones that copies are built
		// on.
		setCompCol(true);
	}

	public RptPsqlFormulaColumn(JetUFormula formula) {
		this();
		setUFormulaEntity(formula);
		// The mapping name is the formula's resource name, the same as the column name set just
		// before.
		setMappingName(formula.getResourceName());
	}

	public JetUFormula getUFormulaEntity() {
		return formula;
	}

	/** Binds the column to the formula, taking its name and value type. */
	public void setUFormulaEntity(JetUFormula f) {
		formula = f;
		if (f != null) {
			name = f.getResourceName();
			type = f.getSqlType();
		}
	}

	/**
	 * Overridden so that copying the column keeps this subclass and its formula, instead of giving
	 * a plain selected column.
	 */
	public PsqlSelColumn getCopy(Vector tables) {
		return getFmlColumnCopy(tables);
	}

	/** A copy bound to the same formula. */
	public RptPsqlFormulaColumn getFmlColumnCopy(Vector tables) {
		RptPsqlFormulaColumn c = new RptPsqlFormulaColumn();
		copyTo(c, tables);
		// The formula is shared with the copy, not copied.
		c.formula = formula;
		return c;
	}
}
