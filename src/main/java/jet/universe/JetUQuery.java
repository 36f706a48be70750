/*
 * Holds a query's SQL model in two forms: the stored JetRptPsqlQuery child and the RptPsqlQuery
 * object in psqlQuery that code works on. getPsqlQuery builds the object once from the child.
 * Every change made through that object must be written back with storePsqlQuery, as setPsqlQuery
 * and the rename methods do, or the stored child keeps the old form.
 */
package jet.universe;

import java.util.Vector;

import jet.controls.JetBoolean;
import jet.universe.psql.JetRptPsqlQuery;
import jet.universe.psql.RptPsqlQuery;
import jet.util.StringTools;

/**
 * A query of a data source: its SQL is made from the tables, columns, joins and conditions kept in
 * its JetRptPsqlQuery child, which psqlQuery works on. Its fields are the columns it selects
 * (database fields and formulas); a where formula may select records further.
 * EnableSQLStmtCreator lets an SQL statement creator give the statement at run time.
 */
public class JetUQuery extends JetUQueriable {

	public JetBoolean enableSQLStmtCreator;

	/** The query's SQL model; made from the JetRptPsqlQuery child on first need. */
	public RptPsqlQuery psqlQuery;

	public JetUQuery() {
		super();
	}

	void init() {
		super.init();
		enableSQLStmtCreator = new JetBoolean(this, "EnableSQLStmtCreator", false);
	}

	public RptPsqlQuery getPsqlQuery() {
		// Built once and cached; later calls return the same object even if the stored child
		// changes.
		if (psqlQuery == null) {
			Vector v = getChildren(JetRptPsqlQuery.class);
			// With no stored child the model stays empty and carries the query's name; without a
			// database no universe is set.
			psqlQuery = new RptPsqlQuery(getResourceName());
			JetUDatabase db = getDatabase();
			if (db != null) {
				psqlQuery.setUniverse(getUniverse(), db.getResourceName());
			}
			// read after the connection is known: the object driver's tables and columns depend on it
			if (v.size() > 0) {
				psqlQuery.getFromJetObject((JetRptPsqlQuery) v.elementAt(0));
				psqlQuery.resolveAll();
			}
		}
		return psqlQuery;
	}

	/** Makes q the query's SQL model and saves it as the JetRptPsqlQuery child. */
	public void setPsqlQuery(RptPsqlQuery q) {
		// Assigned before storing, so storePsqlQuery saves q rather than building a model from the
		// old child.
		psqlQuery = q;
		storePsqlQuery();
	}

	/** Replaces the JetRptPsqlQuery child by one made from psqlQuery, so a change is saved. */
	public void storePsqlQuery() {
		Vector v = getChildren(JetRptPsqlQuery.class);
		// Every stored copy is removed first, so the query keeps exactly one JetRptPsqlQuery
		// child.
		for (int i = 0; i < v.size(); i++) {
			remove((JetRptPsqlQuery) v.elementAt(i));
		}
		add(getPsqlQuery().createJetObject());
	}

	/** The SQL statement of the query with its references as written (the caller resolves them). */
	public String getSQLString() {
		RptPsqlQuery q = getPsqlQuery();
		String where = q.getRawWhereClauseString(false);
		// An extra where condition is added in parentheses: where a > 1 and sExtWhere b < 2 give a
		// > 1 AND (b < 2); with no where clause the result is just (b < 2).
		if (!StringTools.nullOrAllSpaces(q.sExtWhere))
			where += (where.length() > 0 ? " AND " : "") + "(" + q.sExtWhere + ")";
		return q.getUnionQueryString(false, where);
	}

	/** The database fields the query selects. */
	public Vector getDBFields() {
		return getChildren(JetUFldQueryField.class);
	}

	/** The formulas the query selects. */
	public Vector getFormulas() {
		return getChildren(JetUFmlQueryField.class);
	}

	/** The where formula of the query, or null. */
	public JetUWhereFormula getWhereFormula() {
		Vector v = getChildren(JetUWhereFormula.class);
		return v.size() == 0 ? null : (JetUWhereFormula) v.elementAt(0);
	}

	/** Renames a field the query uses; true when the query changed. */
	public boolean replaceFldName(String oldName, String newName) {
		boolean changed = getPsqlQuery().replaceFldName(oldName, newName);
		// The stored child is rewritten only when the rename touched the model.
		if (changed) {
			storePsqlQuery();
		}
		return changed;
	}

	/** Renames a table the query uses; true when the query changed. */
	public boolean replaceTabName(String oldName, String newName) {
		boolean changed = getPsqlQuery().replaceTabName(oldName, newName);
		if (changed) {
			storePsqlQuery();
		}
		return changed;
	}

	public String getInstancePrefix() {
		return "Query";
	}
}
