/*
 * Stores its SQL writing rules as properties created in init with defaults, and reads its tables,
 * views, procedures and file queries from its children in the catalog tree. The table lookups all
 * scan getTableViews linearly and compare names ignoring case. getTableViewsOfType filters by the
 * bit flags below. getSupportInfo adds a default child the first time it is called on a connection
 * without one, so even a read can change the tree.
 */
package jet.universe;

import java.util.Vector;

import jet.controls.JetBoolean;
import jet.controls.JetNumber;
import jet.controls.JetString;
import toolkit.db.DbTools;

/**
 * A connection of a data source: where its tables, views, procedures and file queries come from.
 * It also keeps how SQL for it is written: the patterns of date and time literals, whether table
 * names are written with catalog and schema (QualifiedNamePattern), the character encoding rule
 * of text values and whether text compares case-sensitively.
 */
public class JetUConnection extends JetUResourceEntity {

	/** Table kinds, as getTableViewsBy3PartName selects them (or-ed together). */
	public static final int TABLE = 1;
	/**
	 * Powers of two so that kinds combine in one mask: TABLE | SYSTEM_TABLE | SYNONYM is 13.
	 */
	public static final int VIEW = 2;
	public static final int SYSTEM_TABLE = 4;
	public static final int SYNONYM = 8;

	public JetString dateFormat;
	public JetString timeFormat;
	public JetString timestampFormat;
	public JetNumber qualifiedNamePattern;
	public JetNumber encodingPattern;
	public JetBoolean caseSensitive;

	public JetUConnection() {
		super();
	}

	void init() {
		super.init();
		// Defaults come from DbTools, the same patterns DataCollection uses to print values.
		dateFormat = new JetString(this, "DateFormat", DbTools.DEF_DATE_FORMAT);
		timeFormat = new JetString(this, "TimeFormat", DbTools.DEF_TIME_FORMAT);
		timestampFormat = new JetString(this, "TimestampFormat", DbTools.DEF_TIMESTAMP_FORMAT);
		// Defaults to 0, so DataCollection writes bare table names until this is set to 1 (adds
		// owner) or 2 (adds qualifier too).
		qualifiedNamePattern = new JetNumber(this, "QualifiedNamePattern", 0);
		encodingPattern = new JetNumber(this, "EncodingPattern", 0);
		caseSensitive = new JetBoolean(this, "CaseSensitive", true);
	}

	public String getDateFormat() {
		return dateFormat.get();
	}

	public String getTimeFormat() {
		return timeFormat.get();
	}

	public String getTimestampFormat() {
		return timestampFormat.get();
	}

	public int getQualifiedNamePattern() {
		return qualifiedNamePattern.get();
	}

	/** 0: each value decides whether it is encoded; 1: always; 2: never. */
	public int getEncodingPattern() {
		return encodingPattern.get();
	}

	public boolean isCaseSensitive() {
		return caseSensitive.get();
	}

	/** The support information kept with the connection; a default one when it has none. */
	public JetUSupportInfo getSupportInfo() {
		// Creates and adds one JetUJdbcSupportInfo when there is none, so later calls return that
		// same child.
		Vector v = getChildren(JetUSupportInfo.class);
		if (v.size() > 0) {
			return (JetUSupportInfo) v.elementAt(0);
		}
		JetUSupportInfo info = new JetUJdbcSupportInfo();
		add(info);
		return info;
	}

	/** Tables and views of the connection, in catalog order. */
	public Vector getTableViews() {
		return getChildren(JetUTableView.class);
	}

	public Vector getTables() {
		// Tables take system tables and synonyms as well, views only VIEW; a table type with no
		// bit in either mask is in neither list.
		return getTableViewsOfType(TABLE | SYSTEM_TABLE | SYNONYM);
	}

	public Vector getViews() {
		return getTableViewsOfType(VIEW);
	}

	private Vector getTableViewsOfType(int typeMask) {
		Vector all = getTableViews(), v = new Vector();
		for (int i = 0; i < all.size(); i++) {
			JetUTableView tv = (JetUTableView) all.elementAt(i);
			// A table view is kept when its type shares any bit with the mask.
			if ((tv.getTableType() & typeMask) != 0) {
				v.addElement(tv);
			}
		}
		return v;
	}

	public Vector getProcedures() {
		return getChildren(JetUProcedure.class);
	}

	public Vector getFileQueries() {
		return getChildren(JetUFileQuery.class);
	}

	/**
	 * The tables and views of the kinds in typeMask whose name is tableName, and whose schema and
	 * catalog are those given (a null part matches any); names compare in any case.
	 */
	public Vector getTableViewsBy3PartName(String catalog, String schema, String tableName, int typeMask) {
		Vector found = new Vector();
		Vector tvs = getTableViewsOfType(typeMask);
		for (int i = 0; i < tvs.size(); i++) {
			JetUTableView tv = (JetUTableView) tvs.elementAt(i);
			// The table name is always compared, so a null tableName matches only unnamed tables.
			// Schema "dbo" with a null catalog and "orders" matches DBO.ORDERS in any catalog.
			if (same(tableName, tv.getTableName()) && (schema == null || same(schema, tv.getOwner()))
					&& (catalog == null || same(catalog, tv.getQualifier()))) {
				found.addElement(tv);
			}
		}
		return found;
	}

	private static boolean same(String a, String b) {
		// Two nulls are equal; a null and a name are not.
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}

	/** The table or view whose resource name is name (any case), or null. */
	public JetUTableView GetTableByResourceName(String name) {
		// The first match in catalog order wins; a null name matches nothing, since
		// equalsIgnoreCase(null) is false.
		Vector tvs = getTableViews();
		for (int i = 0; i < tvs.size(); i++) {
			JetUTableView tv = (JetUTableView) tvs.elementAt(i);
			if (tv.getResourceName() != null && tv.getResourceName().equalsIgnoreCase(name)) {
				return tv;
			}
		}
		return null;
	}

	/** As GetTableByResourceName: tables and views alike. */
	public JetUTableView GetTableOrViewByResourceName(String name) {
		return GetTableByResourceName(name);
	}

	/** The table or view whose database name is tableName (any case), or null. */
	public JetUTableView GetTableOrViewByRealName(String tableName) {
		Vector tvs = getTableViews();
		// A null tableName stops the loop before it starts, so the result is null.
		for (int i = 0; tableName != null && i < tvs.size(); i++) {
			JetUTableView tv = (JetUTableView) tvs.elementAt(i);
			if (tableName.equalsIgnoreCase(tv.getTableName())) {
				return tv;
			}
		}
		return null;
	}

	public String getInstancePrefix() {
		return "Connection";
	}
}
