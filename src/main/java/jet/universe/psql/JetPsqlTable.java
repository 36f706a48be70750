/*
 * Converts a query table to and from the catalog file. The one-argument constructor copies a
 * PsqlTable's names and connection into properties, and makePsqlTable builds a new PsqlTable from
 * them.
 */
package jet.universe.psql;

import jet.controls.JetObject;
import jet.controls.JetString;
import toolkit.db.PsqlTable;

/** A table of a query, as the catalog file keeps it. */
public class JetPsqlTable extends JetObject {

	public JetString qlf = new JetString(this, "Qualifier");
	public JetString owner = new JetString(this, "Owner");
	public JetString name = new JetString(this, "TableName");
	public JetString mappingName = new JetString(this, "MappingName");
	public JetString connection = new JetString(this, "Connection");
	public JetString correlationName = new JetString(this, "CorrelationName");

	public JetPsqlTable() {
	}

	public JetPsqlTable(PsqlTable t) {
		qlf.set(t.getQualifier());
		owner.set(t.getOwner());
		name.set(t.getName());
		mappingName.set(t.mappingName);
		connection.set(t.getConnection());
		correlationName.set(t.getCorrelationName());
	}

	/** The table of the query model; its columns come from the catalog when the query resolves. */
	public PsqlTable makePsqlTable(int ver) {
		PsqlTable t = new PsqlTable(qlf.get(), owner.get(), name.get(), mappingName.get(), connection.get());
		String corr = correlationName.get();
		// An empty correlation name from the file becomes null, so a table stored without one
		// reads back without one.
		t.setCorrelationName(corr == null || corr.length() == 0 ? null : corr);
		return t;
	}
}
