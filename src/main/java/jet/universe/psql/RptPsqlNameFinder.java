/*
 * Lets the SQL condition parser resolve names against the query's catalog database, and tells it
 * which resources it must evaluate itself instead of sending them to the database.
 */
package jet.universe.psql;

import jet.universe.JetUCompColQueryField;
import jet.universe.JetUDatabase;
import jet.universe.JetUField;
import jet.universe.JetUFldQueryField;
import jet.universe.JetUParameter;
import toolkit.db.sql.SqlTools;

/**
 * Resolves the mapping names (@name) of a where condition in the data source of a catalog
 * query. Fields, query fields on columns or SQL expressions and parameters are evaluated by the
 * database; formulas and summaries are evaluated locally.
 */
public class RptPsqlNameFinder {

	private final RptPsqlQuery query;

	public RptPsqlNameFinder(RptPsqlQuery query) {
		this.query = query;
	}

	/** The resource the name stands for in the query's data source, or null. */
	public Object find(String name) {
		JetUDatabase db = query == null ? null : query.getDatabase();
		// Quotes are stripped before the lookup, so a quoted name and its plain form find the same
		// resource. A query with no database, or a null name, gives null.
		return db == null || name == null ? null : db.getResourceByName(SqlTools.removeQuotes(name));
	}

	/**
	 * Any object that is not a field, query field or parameter counts as local, and that includes
	 * null.
	 */
	public boolean isLocal(Object obj) {
		return !(obj instanceof JetUField || obj instanceof JetUFldQueryField || obj instanceof JetUCompColQueryField
				|| obj instanceof JetUParameter);
	}
}
