/*
 * Stores a computed column of a query as named properties, and makeCompCol builds a computed model
 * column back from them. The conditions pass through the same stored form that JetPsqlSelColumn
 * uses, so both column kinds share one condition encoding.
 */
package jet.universe.psql;

import jet.controls.JetNumber;
import jet.controls.JetObject;
import jet.controls.JetString;
import jet.controls.JetVector;
import toolkit.db.PsqlSelColumn;

/**
 * A computed column of a query (an SQL expression, or a formula of the catalog when it has no
 * expression), with its conditions, as the catalog file keeps it.
 */
public class JetStmtSelCol extends JetObject {

	public JetString qlf = new JetString(this, "Qualifier");
	public JetString owner = new JetString(this, "Owner");
	public JetString name = new JetString(this, "ColumnName");
	public JetString mappingName = new JetString(this, "MappingName");
	public JetString expression = new JetString(this, "Expression");
	/**
	 * Defaults to VARCHAR when a stored column has no type.
	 */
	public JetNumber type = new JetNumber(this, "SqlType", java.sql.Types.VARCHAR);
	public JetVector conditions = new JetVector(this, "Conditions");

	public JetStmtSelCol() {
	}

	public JetStmtSelCol(PsqlSelColumn c) {
		qlf.set(c.getQualifier());
		owner.set(c.getOwner());
		name.set(c.getName());
		mappingName.set(c.mappingName);
		expression.set(c.getExpressionOfCompCol());
		type.set(c.type);
		conditions.set(JetPsqlSelColumn.storedConditions(c.getConditionsVector()));
	}

	public PsqlSelColumn makeCompCol() {
		PsqlSelColumn c = new PsqlSelColumn();
		c.name = name.get();
		c.type = type.get();
		c.qualifier = qlf.get();
		c.owner = owner.get();
		// The stored mapping name goes through JetPsqlSelColumn.unset before it is put back into
		// the model.
		c.mappingName = JetPsqlSelColumn.unset(mappingName.get());
		String e = expression.get();
		// An empty stored expression becomes null, which marks the column as a catalog formula and
		// not an SQL expression.
		c.setExpressionOfCompCol(e == null || e.length() == 0 ? null : e);
		// Set explicitly, so the rebuilt column is always computed whatever its expression is.
		c.setCompCol(true);
		c.vConditions = JetPsqlSelColumn.modelConditions(conditions.get());
		return c;
	}
}
