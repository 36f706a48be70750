/*
 * Copies a query's SQL model into properties and child objects that the catalog can store.
 * initFromPsqlQuery first sets the options, then adds one child per table, selected column, join,
 * AND condition, search-condition group and union, in that order. Child columns and joins refer to
 * tables by their position in the query's table list, so that list's order must be kept. The add
 * and remove methods keep each child's parent link in step with the children list.
 */
package jet.universe.psql;

import java.util.Vector;

import jet.controls.JetBoolean;
import jet.controls.JetContainable;
import jet.controls.JetNumber;
import jet.controls.JetObject;
import jet.controls.JetString;
import toolkit.db.PsqlJoin;
import toolkit.db.PsqlSelColumn;
import toolkit.db.PsqlTable;
import toolkit.db.PsqlUnion;

/**
 * A query's SQL model as the catalog file keeps it: its options as properties, and its tables,
 * columns, joins, AND conditions, search-condition groups and unions as children. Version 1
 * matches columns by mapping name; 0 is the older form matching by database name.
 */
public class JetRptPsqlQuery extends JetObject implements JetContainable {

	/**
	 * Written into ver by initFromPsqlQuery, so every query stored through it is in the
	 * mapping-name form.
	 */
	public static final int CURRENT_VERSION = 1;

	/**
	 * Defaults to 0, so a stored query that lacks this property reads as the older database-name
	 * form.
	 */
	public JetNumber ver = new JetNumber(this, "Version", 0);
	public JetString mappingName = new JetString(this, "MappingName");
	public JetString connection = new JetString(this, "Connection");
	public JetBoolean bDistinct = new JetBoolean(this, "Distinct", false);
	public JetBoolean bIgnorePredicateIfParamIsNull = new JetBoolean(this, "IgnorePredicateIfParamIsNull", false);
	public JetBoolean bStateOfUnqualifiedName = new JetBoolean(this, "UnqualifiedName", false);
	public JetBoolean bStateOfJoinOnForeignKeys = new JetBoolean(this, "JoinOnForeignKeys", false);
	public JetBoolean bStateOfJoinOnPrimaryKey = new JetBoolean(this, "JoinOnPrimaryKey", false);
	public JetBoolean bStateOfJoinOnLikeName = new JetBoolean(this, "JoinOnLikeName", false);
	public JetBoolean bStateOfProhibitCartesianProducts = new JetBoolean(this, "ProhibitCartesianProducts", false);
	public JetBoolean bStateOfShowTableNames = new JetBoolean(this, "ShowTableNames", false);
	public JetBoolean bShowMappingName = new JetBoolean(this, "ShowMappingName", false);
	public JetString extWhere = new JetString(this, "ExtWhere");
	public JetString replWhere = new JetString(this, "ReplWhere");
	public JetString userDefinedQueryStmt = new JetString(this, "UserDefinedQueryStmt");
	public JetString username = new JetString(this, "UserName");
	public JetString password = new JetString(this, "Password");
	public JetBoolean share = new JetBoolean(this, "Share", false);

	/**
	 * The stored child objects in insertion order; initFromPsqlQuery appends to it and never
	 * clears it, so calling it twice duplicates every child.
	 */
	private Vector children = new Vector();

	public JetRptPsqlQuery() {
	}

	public String getUserDefinedQueryStmt() {
		String s = userDefinedQueryStmt.get();
		return s == null ? "" : s;
	}

	public Vector getChildren() {
		return children;
	}

	/**
	 * Sets the parent before appending, so the child can reach this query as soon as it is in the
	 * list.
	 */
	public JetObject add(JetObject o) {
		o.setParent(this);
		children.addElement(o);
		return o;
	}

	/**
	 * Only a child that was actually in the list is told it is being removed and loses its parent;
	 * any other object leaves the list unchanged and gives null.
	 */
	public JetObject remove(JetObject o) {
		if (children.removeElement(o)) {
			o.beforeRemoved();
			o.setParent(null);
			return o;
		}
		return null;
	}

	/** Takes the options and the tables, columns, joins, conditions and unions of the query. */
	public void initFromPsqlQuery(RptPsqlQuery q) {
		ver.set(CURRENT_VERSION);
		bDistinct.set(q.bDistinct);
		bIgnorePredicateIfParamIsNull.set(q.bIgnorePredicateIfParamIsNull);
		bStateOfUnqualifiedName.set(q.bStateOfUnqualifiedName);
		bStateOfJoinOnForeignKeys.set(q.bStateOfJoinOnForeignKeys);
		bStateOfJoinOnPrimaryKey.set(q.bStateOfJoinOnPrimaryKey);
		bStateOfJoinOnLikeName.set(q.bStateOfJoinOnLikeName);
		bStateOfProhibitCartesianProducts.set(q.bStateOfProhibitCartesianProducts);
		bStateOfShowTableNames.set(q.bStateOfShowTableNames);
		bShowMappingName.set(q.bShowMappingName);
		extWhere.set(q.sExtWhere);
		replWhere.set(q.sReplWhere);
		userDefinedQueryStmt.set(q.userDefinedQueryStmt);
		username.set(q.username);
		password.set(q.password);
		share.set(q.share);
		// Tables go first because the columns and joins added below store indexes into this same
		// vector.
		Vector tables = q.vTables;
		for (int i = 0; i < tables.size(); i++) {
			add(new JetPsqlTable((PsqlTable) tables.elementAt(i)));
		}
		for (int i = 0; i < q.vSelCols.size(); i++) {
			PsqlSelColumn c = (PsqlSelColumn) q.vSelCols.elementAt(i);
			// Null entries in the selected-column list are skipped rather than stored.
			if (c == null) {
				continue;
			}
			// Computed columns keep their expression and need no table; other columns store the
			// index of their table, which is -1 when that table is not in the list.
			add(c.isCompCol() ? (JetObject) new JetStmtSelCol(c)
					: new JetPsqlSelColumn(c, tables.indexOf(c.getPsqlTable())));
		}
		for (int i = 0; i < q.vPsqlJoin.size(); i++) {
			PsqlJoin j = (PsqlJoin) q.vPsqlJoin.elementAt(i);
			// Each end of the join is stored as an index into the table vector, so a join of
			// tables 0 and 2 stores 0 and 2.
			add(new JetPsqlJoin(j, tables.indexOf(j.getTableFrom()), tables.indexOf(j.getTableTo())));
		}
		Vector and = q.vAndExpression;
		// The AND expression is a flat vector read four strings at a time; with 10 elements, the
		// groups at 0 and 4 are stored and the last 2 elements are ignored. A null vector stores
		// nothing.
		for (int i = 0; and != null && i + 3 < and.size(); i += 4) {
			add(new JetPsqlAndCondition((String) and.elementAt(i), (String) and.elementAt(i + 1),
					(String) and.elementAt(i + 2), (String) and.elementAt(i + 3)));
		}
		// A null group list adds no groups.
		for (int i = 0; q.vSCGrps != null && i < q.vSCGrps.size(); i++) {
			add(new JetSCGroup((Vector) q.vSCGrps.elementAt(i)));
		}
		// Only the union's query name and its ALL flag are kept.
		for (int i = 0; i < q.vUnion.size(); i++) {
			PsqlUnion u = (PsqlUnion) q.vUnion.elementAt(i);
			add(new JetPsqlUnion(u.getUnionQuery(), u.isUnionAll()));
		}
	}
}
