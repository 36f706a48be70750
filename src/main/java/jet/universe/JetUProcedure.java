/*
 * Keeps a stored procedure's database name, schema and catalog, and builds the JDBC escape call
 * that runs it from those names and its parameter children.
 */
package jet.universe;

import java.util.Vector;

import jet.controls.JetString;

/**
 * A stored procedure of a connection, queried by calling it. ProcedureName, Owner and Qualifier
 * name it in the database; its parameters and result columns are its children.
 */
public class JetUProcedure extends JetUQueriable {

	public JetString procedureName;
	public JetString owner;
	public JetString qualifier;

	public JetUProcedure() {
		super();
	}

	void init() {
		super.init();
		procedureName = new JetString(this, "ProcedureName");
		owner = new JetString(this, "Owner");
		qualifier = new JetString(this, "Qualifier");
	}

	public String getProcedureName() {
		return procedureName.get();
	}

	public Vector getParameters() {
		return getChildren(JetUProcParameter.class);
	}

	public Vector getFields() {
		return getChildren(JetUProcField.class);
	}

	/** The call: {call [qualifier.][owner.]name(:param, ...)}, each parameter by its catalog name. */
	public String getSQLString() {
		StringBuffer sb = new StringBuffer("{call ");
		// Qualifier and owner are written only when non-empty; for example qualifier db, owner
		// dbo, name getOrders and parameters p1, p2 give {call db.dbo.getOrders(:p1, :p2)}.
		if (qualifier.get() != null && qualifier.get().length() > 0) {
			sb.append(qualifier.get()).append('.');
		}
		if (owner.get() != null && owner.get().length() > 0) {
			sb.append(owner.get()).append('.');
		}
		sb.append(getProcedureName()).append('(');
		Vector ps = getParameters();
		for (int i = 0; i < ps.size(); i++) {
			if (i > 0) {
				sb.append(", ");
			}
			String n = ((JetUProcParameter) ps.elementAt(i)).getResourceName();
			// The leading '@' of the formula reference becomes ':', so a parameter named my param
			// is written :"my param"; parameters follow the order getParameters returns.
			sb.append(JetUResourceEntity.qutoedWhenNeed(n).replaceFirst("@", ":"));
		}
		return sb.append(")}").toString();
	}

	public String getInstancePrefix() {
		return "Procedure";
	}
}
