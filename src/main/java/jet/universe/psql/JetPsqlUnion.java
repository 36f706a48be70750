/*
 * A query whose records a catalog query adds with UNION, or with UNION ALL when the flag is set,
 * kept as two named properties.
 */
package jet.universe.psql;

import jet.controls.JetBoolean;
import jet.controls.JetObject;
import jet.controls.JetString;

/** A query whose records a query adds (UNION [ALL]), as the catalog file keeps it. */
public class JetPsqlUnion extends JetObject {

	public JetString unionQueryName = new JetString(this, "UnionQuery");
	public JetBoolean bUnionAll = new JetBoolean(this, "UnionAll", false);

	public JetPsqlUnion() {
	}

	/**
	 * Builds the stored form from the query name and the ALL flag of a model union.
	 */
	public JetPsqlUnion(String query, boolean all) {
		unionQueryName.set(query);
		bUnionAll.set(all);
	}
}
