/*
 * Holds the catalog side of one data source and answers name lookups for it. Lookups by class walk
 * the whole subtree depth first, visiting a node before its descendants. Name lookups ignore case
 * and take the first match. Resource fields outside queries are indexed once in a cached map
 * table, which resetMapTable() must clear after the tree changes. A query field resolves through
 * the named query and, when it selects a database field, to that field, while formula validity
 * against a query follows field and formula references recursively.
 */
package jet.universe;

import java.util.Enumeration;
import java.util.Vector;

import jet.connect.DbColDesc;
import jet.exception.FormulaRingException;
import jet.exception.ParseFormulaFailedException;
import jet.formula.FormulaContainer;
import jet.formula.JetRptFormula;
import jet.formula.SymbolInfo;
import jet.formula.VarsTable;

/**
 * A data source of the catalog: its connection (with tables, views, procedures and file
 * queries), its queries, and the formulas, summaries, parameters and where portions defined on
 * it. Every resource field of the data source is known by its mapping name in the map table,
 * which is what formulas and reports refer to; a query's own fields are looked up in the query.
 */
public class JetUDatabase extends JetUResourceEntity implements FormulaContainer {

	/**
	 * Built lazily by getMapTable(). Being transient, it is null after deserialization and is
	 * rebuilt on first use.
	 */
	private transient UMapTable mapTable;
	/**
	 * Created on the first getGVarTable() call and kept for the life of this object.
	 */
	private transient VarsTable gVarTable;

	public JetUDatabase() {
		super();
	}

	public JetUDatabase(String name, String desc) {
		super(name, desc);
	}

	/** The connection of the data source (its first one), or null. */
	public JetUConnection getConnection() {
		Vector v = getConnections();
		// Only the first connection child in child order counts, even when the data source holds
		// several.
		return v.size() == 0 ? null : (JetUConnection) v.elementAt(0);
	}

	public Vector getConnections() {
		return getChildren(JetUConnection.class);
	}

	public JetUConnection getConnectionByResourceName(String name) {
		return (JetUConnection) findByName(getConnections(), name);
	}

	/** The table or view of that resource name in the connection of that name. */
	public JetUTableView GetTableOrViewByResourceName(String connectionName, String name) {
		// A null connection name means the data source's first connection.
		JetUConnection c = connectionName == null ? getConnection() : getConnectionByResourceName(connectionName);
		return c == null ? null : c.GetTableByResourceName(name);
	}

	/** The table or view of that database name in the connection of that name. */
	public JetUTableView GetTableOrViewByRealName(String connectionName, String tableName) {
		JetUConnection c = connectionName == null ? getConnection() : getConnectionByResourceName(connectionName);
		return c == null ? null : c.GetTableOrViewByRealName(tableName);
	}

	private static JetUResourceEntity findByName(Vector v, String name) {
		// A null name matches nothing. Otherwise the first entity whose resource name equals it,
		// ignoring case, wins, so "ORDERS" finds "Orders".
		for (int i = 0; name != null && i < v.size(); i++) {
			JetUResourceEntity e = (JetUResourceEntity) v.elementAt(i);
			if (name.equalsIgnoreCase(e.getResourceName())) {
				return e;
			}
		}
		return null;
	}

	/** Every node of the given class in the data source's subtree, in tree order. */
	private Vector collect(Class type) {
		Vector found = new Vector();
		collect(this, type, found);
		return found;
	}

	private static void collect(JetUDBTreeNode node, Class type, Vector found) {
		Vector ch = node.getChildren();
		// Recurses into every tree-node child, matching or not, so a table's fields are found even
		// though the table itself is not of the type asked for.
		for (int i = 0; i < ch.size(); i++) {
			Object o = ch.elementAt(i);
			if (type.isInstance(o)) {
				found.addElement(o);
			}
			if (o instanceof JetUDBTreeNode) {
				collect((JetUDBTreeNode) o, type, found);
			}
		}
	}

	/** Queries, procedures, file queries and other queriables of the data source. */
	public Vector getQueriables() {
		return collect(JetUQueriable.class);
	}

	public JetUQueriable getQueriableByResourceName(String name) {
		return (JetUQueriable) findByName(getQueriables(), name);
	}

	/** The access control list (security entry) of that resource name, or null. */
	public JetUAcl getAclByResourceName(String name) {
		// Searches the whole subtree on every call; nothing is cached for access control lists.
		return (JetUAcl) findByName(collect(JetUAcl.class), name);
	}

	public JetUQuery GetQueryByResourceName(String name) {
		JetUQueriable q = getQueriableByResourceName(name);
		// If the first queriable of that name is not a query (a file query, say), the result is
		// null, even when a later query has the same name.
		return q instanceof JetUQuery ? (JetUQuery) q : null;
	}

	public Vector getParameters() {
		return collect(JetUParameter.class);
	}

	public JetUParameter getParameterByResourceName(String name) {
		return (JetUParameter) findByName(getParameters(), name);
	}

	/** The formulas (summaries included) of the data source. */
	public Vector getFormulas() {
		return collect(JetUFormula.class);
	}

	public JetUFormula getFormulaByResourceName(String name) {
		// Goes through the map table rather than the subtree, so a formula under a query is not
		// found. Neither is one whose name an earlier resource already took.
		JetUResourceEntity e = getResourceByName(name);
		return e instanceof JetUFormula ? (JetUFormula) e : null;
	}

	public Vector getWherePortions() {
		return collect(JetUWherePortion.class);
	}

	/**
	 * Mapping name (upper case) to resource, for every resource field of the data source but the
	 * fields of queries; made on first need, the first of two equal names kept.
	 */
	public UMapTable getMapTable() {
		if (mapTable == null) {
			UMapTable m = new UMapTable();
			// The fields come in tree order, which decides which of two equally named fields is
			// kept.
			Vector v = collect(JetUResourceField.class);
			for (int i = 0; i < v.size(); i++) {
				JetUResourceField f = (JetUResourceField) v.elementAt(i);
				// Query fields are left to the query lookup in getResourceByName. Unnamed fields
				// cannot be keyed, and a name already present keeps its first owner.
				if (f.getParent() instanceof JetUQuery || f.getResourceName() == null
						|| m.IsMappingNameExist(f.getResourceNameInUpperCase())) {
					continue;
				}
				m.addElement(f);
			}
			// Assigned only once complete, so the cache never holds a half-filled table.
			mapTable = m;
		}
		return mapTable;
	}

	/** Forgets the map table, after resources were added, removed or renamed. */
	public void resetMapTable() {
		// Required after any add, remove or rename of a resource field, since the cached table is
		// otherwise never rebuilt.
		mapTable = null;
	}

	/** The resource of that mapping name (any case), or null. */
	public JetUResourceEntity getResourceByName(String name) {
		return getResourceByName(null, name);
	}

	/**
	 * The resource of that mapping name (any case): a field of the named query first, when a query
	 * is named, then a resource of the data source; null when there is none.
	 */
	public JetUResourceEntity getResourceByName(String queryName, String name) {
		if (name == null) {
			return null;
		}
		if (queryName != null) {
			JetUQueriable q = getQueriableByResourceName(queryName);
			if (q != null) {
				// Example: if query "Q" has column "Amt" that selects field "ORDERS_AMT",
				// getResourceByName("Q", "Amt") returns the ORDERS_AMT field itself, not the query
				// column.
				JetUResourceEntity f = q.getFieldByResourceName(name);
				// A column whose selected field cannot be resolved is returned as the column
				// itself.
				if (f instanceof JetUFldQueryField && ((JetUFldQueryField) f).getRefField() != null) {
					return ((JetUFldQueryField) f).getRefField();
				}
				if (f != null) {
					return f;
				}
			}
		}
		// Reached when no query is named, the query is unknown, or it has no column of that name.
		// Map keys are upper case, so the name is raised to match.
		return getMapTable().getElementByName(name.toUpperCase());
	}

	/** The column description of the field of that mapping name; null for a parameter, a formula or no resource. */
	public DbColDesc getDbSQLType(String mappingName) {
		JetUResourceEntity e = getResourceByName(mappingName);
		// Parameters and formulas give null even when they have a column description of their own.
		return e == null || e instanceof JetUParameter || e instanceof JetUFormula ? null : e.getColDesc();
	}

	/** A new report formula of the formula of that name, or null when there is none. */
	public JetRptFormula getFormula(String name) {
		JetUFormula f = getFormulaByResourceName(name);
		// Each call builds a fresh report formula from the catalog formula's text.
		return f == null ? null : f.createJetRptFormula();
	}

	/** Type information of the parameter of that name, or null. */
	public SymbolInfo getParameterType(String name) {
		JetUParameter p = getParameterByResourceName(name);
		return p == null ? null : p.getInfo();
	}

	/** The formulas of the catalog are parsed one at a time, when asked for; nothing to do here. */
	public void parseFormulas(boolean unpack) throws FormulaRingException, ParseFormulaFailedException {
	}

	/** The global variables formulas of the data source share. */
	public VarsTable getGVarTable() {
		if (gVarTable == null) {
			gVarTable = new VarsTable();
		}
		return gVarTable;
	}

	/**
	 * The formulas of the data source a report on the query can use: those whose fields are all
	 * fields of the query and whose formulas can be used too (a formula on no field always can).
	 */
	public Vector getAllFomulasValidToQuery(String queryName) {
		// With no query, or an unknown one, only formulas that refer to no database field pass.
		JetUQueriable q = queryName == null ? null : getQueriableByResourceName(queryName);
		Vector formulas = getFormulas(), valid = new Vector();
		for (int i = 0; i < formulas.size(); i++) {
			JetUFormula f = (JetUFormula) formulas.elementAt(i);
			// Each top-level formula gets a fresh seen list, so its check starts clean.
			if (validToQuery(f, q, new Vector())) {
				valid.addElement(f);
			}
		}
		return valid;
	}

	private boolean validToQuery(JetUFormula f, JetUQueriable q, Vector seen) {
		// A formula already on this check's list counts as valid, so a reference cycle such as A
		// to B to A ends instead of recursing forever. Its own fields are judged where it was
		// first visited.
		if (seen.contains(f)) {
			return true;
		}
		seen.addElement(f);
		Vector fields = f.getRefDbFld();
		for (int i = 0; i < fields.size(); i++) {
			// Every referenced field must be a column of the query; one missing field fails the
			// formula.
			if (q == null || q.getFieldByResourceName((String) fields.elementAt(i)) == null) {
				return false;
			}
		}
		Vector refs = f.getRefFormuFld();
		for (int i = 0; i < refs.size(); i++) {
			JetUFormula r = getFormulaByResourceName((String) refs.elementAt(i));
			// A referenced name that is no formula is ignored. Example: F uses Price and formula
			// G, and G uses Tax; if the query lacks Tax, G fails and so does F.
			if (r != null && !validToQuery(r, q, seen)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The resources a report on the query can use: the query's fields (each as the database field
	 * it selects, when it selects one), then the formulas, summaries and parameters of the data
	 * source.
	 */
	public Vector getAvailableResourceEntitys(String queryName) {
		Vector v = new Vector();
		JetUQueriable q = queryName == null ? null : getQueriableByResourceName(queryName);
		if (q != null) {
			Vector fields = q.getFields();
			for (int i = 0; i < fields.size(); i++) {
				Object f = fields.elementAt(i);
				// Replaced by the selected database field, so the list holds the same object the
				// map table resolves to.
				if (f instanceof JetUFldQueryField && ((JetUFldQueryField) f).getRefField() != null) {
					f = ((JetUFldQueryField) f).getRefField();
				}
				// Duplicates are filtered with contains, so two columns selecting the same field
				// add it only once.
				if (!v.contains(f)) {
					v.addElement(f);
				}
			}
		}
		for (Enumeration e = getMapTable().elements(); e.hasMoreElements();) {
			Object r = e.nextElement();
			// Fields in the map table are skipped here. Only formulas, summaries and parameters
			// are added, each once, after the query's fields.
			if ((r instanceof JetUFormulaInterface || r instanceof JetUParameter) && !v.contains(r)) {
				v.addElement(r);
			}
		}
		return v;
	}

	public String getInstancePrefix() {
		return "Database";
	}
}
