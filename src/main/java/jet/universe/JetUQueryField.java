/*
 * Ties a query field to the query's SQL model: the parent query's model is searched for the
 * selected column whose mapping name equals the field's resource name.
 */
package jet.universe;

import toolkit.db.PsqlSelColumn;

/** A column a query selects; its resource name is the column's mapping name in the query. */
public class JetUQueryField extends JetUResourceField {

	public JetUQueryField() {
		super();
	}

	/** The query the field belongs to. */
	public JetUQuery getQuery() {
		Object p = getParent();
		return p instanceof JetUQuery ? (JetUQuery) p : null;
	}

	/** The selected column of the query's SQL model that the field stands for, or null. */
	public PsqlSelColumn getPsqlSelColumn() {
		// Null when the parent is not a query; otherwise the query's model is built if it is not
		// built yet.
		JetUQuery q = getQuery();
		return q == null ? null : q.getPsqlQuery().getSelColByMappingName(getResourceName());
	}
}
