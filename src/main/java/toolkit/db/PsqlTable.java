package toolkit.db;

import java.util.Vector;

import toolkit.db.api.SQLMapInfo;

/**
 * A table of a query model: its name in the database with catalog (qualifier) and schema
 * (owner), the connection it comes from, the mapping name reports use, an optional correlation
 * name, and its columns.
 */
public class PsqlTable {

	public String name;
	public String qualifier;
	public String owner;
	public String mappingName;
	/** Resource name of the connection the table comes from. */
	public String connection;
	public String correlationName;
	protected Vector columns = new Vector();
	protected boolean showMappingName;
	protected boolean notResolved;
	protected Object dataObj;

	public PsqlTable() {
	}

	public PsqlTable(String qualifier, String owner, String name, String mappingName, String connection) {
		this.qualifier = qualifier;
		this.owner = owner;
		this.name = name;
		this.mappingName = mappingName;
		this.connection = connection;
	}

	public String getName() {
		return name;
	}

	public void setName(String s) {
		name = s;
	}

	public String getQualifier() {
		return qualifier;
	}

	public String getOwner() {
		return owner;
	}

	/** The mapping name, or the table name when the table has none. */
	public String getMappingName() {
		return mappingName == null ? name : mappingName;
	}

	public void setMappingName(String s) {
		mappingName = s;
	}

	public String getConnection() {
		return connection;
	}

	public String getCorrelationName() {
		return correlationName;
	}

	public void setCorrelationName(String s) {
		correlationName = s;
	}

	public boolean isShowMappingName() {
		return showMappingName;
	}

	public void setShowMappingName(boolean b) {
		showMappingName = b;
	}

	/** The catalog object (a connection) the table was resolved in. */
	public void setDataObj(Object o) {
		dataObj = o;
	}

	public Object getDataObj() {
		return dataObj;
	}

	public void setNotResolved() {
		notResolved = true;
	}

	public boolean isNotResolved() {
		return notResolved;
	}

	public Vector getColumns() {
		return columns;
	}

	public void addPsqlColumn(PsqlColumn c) {
		columns.addElement(c);
	}

	/** The column of that database name (any case), or null. */
	public PsqlColumn getColumnByName(String colName) {
		for (int i = 0; colName != null && i < columns.size(); i++) {
			PsqlColumn c = (PsqlColumn) columns.elementAt(i);
			if (colName.equalsIgnoreCase(c.getName())) {
				return c;
			}
		}
		return null;
	}

	/** The column of that mapping name (any case), or null. */
	public PsqlColumn getColumnByMappingName(String mapName) {
		for (int i = 0; mapName != null && i < columns.size(); i++) {
			PsqlColumn c = (PsqlColumn) columns.elementAt(i);
			if (mapName.equalsIgnoreCase(c.getMappingName())) {
				return c;
			}
		}
		return null;
	}

	/**
	 * The table as SQL names it, quoted where needed: its correlation name when it has one, else
	 * its name with, by pattern, the schema (1) or the catalog and schema (2) in front. With a
	 * map, the real name the map gives the mapping name is used, and the map's pattern.
	 */
	public String getQaulifiedNameCorr(int pattern, String extraNameChar, String quoteChar,
			String extraKeywords, SQLMapInfo sqlMapInfo) {
		if (correlationName != null && correlationName.length() > 0) {
			return DbTools.quotedWhenNeed(correlationName, extraNameChar, quoteChar, extraKeywords);
		}
		return getQualifiedName(pattern, extraNameChar, quoteChar, extraKeywords, sqlMapInfo);
	}

	/** As getQaulifiedNameCorr, but never the correlation name. */
	public String getQualifiedName(int pattern, String extraNameChar, String quoteChar,
			String extraKeywords, SQLMapInfo sqlMapInfo) {
		String tableName = name;
		if (sqlMapInfo != null) {
			pattern = sqlMapInfo.getQlfOpt();
			Object real = sqlMapInfo.getTabMap().get(getMappingName().toUpperCase());
			if (real instanceof String && ((String) real).length() > 0) {
				tableName = (String) real;
			}
		}
		StringBuffer sb = new StringBuffer();
		if (pattern >= 2 && qualifier != null && qualifier.length() > 0) {
			sb.append(DbTools.quotedWhenNeed(qualifier, extraNameChar, quoteChar, extraKeywords)).append('.');
		}
		if (pattern >= 1 && owner != null && owner.length() > 0) {
			sb.append(DbTools.quotedWhenNeed(owner, extraNameChar, quoteChar, extraKeywords)).append('.');
		}
		return sb.append(DbTools.quotedWhenNeed(tableName, extraNameChar, quoteChar, extraKeywords)).toString();
	}

	/** A copy with copies of the columns. */
	public PsqlTable getCopy() {
		PsqlTable t = new PsqlTable(qualifier, owner, name, mappingName, connection);
		t.correlationName = correlationName;
		t.showMappingName = showMappingName;
		t.notResolved = notResolved;
		t.dataObj = dataObj;
		for (int i = 0; i < columns.size(); i++) {
			PsqlColumn c = (PsqlColumn) columns.elementAt(i);
			PsqlColumn n = new PsqlColumn(c.name, c.type, c.type_name, c.length, c.precision, c.scale,
					c.radix, c.nullable, c.remarks, c.array);
			n.mappingName = c.mappingName;
			n.showMappingName = c.showMappingName;
			t.columns.addElement(n);
		}
		return t;
	}

	private static boolean same(String a, String b) {
		if (a == null || a.length() == 0) {
			return b == null || b.length() == 0;
		}
		return a.equalsIgnoreCase(b);
	}

	/**
	 * The table of the list with that catalog, schema and name (its mapping name when byMapping,
	 * else its database name), whatever its correlation name; or null.
	 */
	public static PsqlTable getTableByName(Vector tables, String qualifier, String owner, String name,
			boolean byMapping) {
		for (int i = 0; i < tables.size(); i++) {
			PsqlTable t = (PsqlTable) tables.elementAt(i);
			if (same(qualifier, t.qualifier) && same(owner, t.owner)
					&& same(name, byMapping ? t.getMappingName() : t.name)) {
				return t;
			}
		}
		return null;
	}

	/** As the other getTableByName, the correlation name matching too. */
	public static PsqlTable getTableByName(Vector tables, String qualifier, String owner, String name,
			String correlationName, boolean byMapping) {
		for (int i = 0; i < tables.size(); i++) {
			PsqlTable t = (PsqlTable) tables.elementAt(i);
			if (same(qualifier, t.qualifier) && same(owner, t.owner)
					&& same(name, byMapping ? t.getMappingName() : t.name)
					&& same(correlationName, t.correlationName)) {
				return t;
			}
		}
		return null;
	}

	/** The table of the list that is the same table as the given one (by name and correlation). */
	public static PsqlTable getTableByTable(Vector tables, PsqlTable table) {
		if (table == null) {
			return null;
		}
		if (tables.contains(table)) {
			return table;
		}
		return getTableByName(tables, table.qualifier, table.owner, table.getMappingName(),
				table.correlationName, true);
	}

	public String toString() {
		return showMappingName ? getMappingName() : name;
	}
}
