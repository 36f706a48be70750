package toolkit.db;

import java.util.Vector;

import toolkit.db.api.SQLMapInfo;

/**
 * The model of a parameterised SQL query: its tables, selected columns (each with its condition
 * rows), joins, unions, search-condition groups and the AND, HAVING and extra WHERE texts it adds,
 * with the options that shape the statement. Subclasses resolve it against a catalog and write
 * the statement (getRawQueryString). A search-condition group is a Vector of String[4]
 * {left, operator, right, connector}; the connector joins the item to the one after it.
 */
public abstract class PsqlQuery {

	/** Version of the stored form the query was read from. */
	public int ver;
	public String mappingName;
	public Vector vTables = new Vector();
	public Vector vSelCols = new Vector();
	public Vector vPsqlJoin = new Vector();
	public Vector vUnion = new Vector();
	public Vector vSCGrps = new Vector();
	public Vector vAndExpression = new Vector();
	public Vector vHavingExpression = new Vector();
	public Vector vGroupbySelCols = new Vector();
	public Vector vOrderbySelCols = new Vector();
	public String sAndExpression;
	public String sHavingExpression;
	public String sExtWhere;
	public String sReplWhere;
	public String altWhereClause;
	public String userDefinedQueryStmt = "";
	public boolean bDistinct;
	public boolean bIgnorePredicateIfParamIsNull;
	public boolean bShowMappingName;
	public boolean bStateOfUnqualifiedName;
	public boolean bStateOfJoinOnForeignKeys;
	public boolean bStateOfJoinOnPrimaryKey;
	public boolean bStateOfJoinOnLikeName;
	public boolean bStateOfProhibitCartesianProducts;
	public boolean bStateOfShowTableNames;
	public String username;
	public String password;
	public boolean share;
	public Object objConnectInfo;
	/** Real names of the mapping names, when a caller maps them. */
	public SQLMapInfo sqlMapInfo;
	/** While set, resolving reports problems without dropping what does not resolve. */
	protected boolean checkOnly;
	/** Problems found by resolving, one per line. */
	protected String errors = "";

	/** The whole statement; with hasCRLF its clauses start on new lines. */
	public abstract String getRawQueryString(boolean hasCRLF);

	public String getMappingName() {
		return mappingName;
	}

	public Vector getPsqlTablesVector() {
		return vTables;
	}

	public Vector getSelColsVector() {
		return vSelCols;
	}

	public Vector getPsqlJoinsVector() {
		return vPsqlJoin;
	}

	public Vector getUnionVector() {
		return vUnion;
	}

	public Vector getAndExpressionVector() {
		return vAndExpression;
	}

	public String getUserDefinedQueryStmt() {
		return userDefinedQueryStmt;
	}

	public boolean hasUnion() {
		return vUnion != null && vUnion.size() > 0;
	}

	public boolean isDistinct() {
		return bDistinct;
	}

	public boolean isShowMappingName() {
		return bShowMappingName;
	}

	/** Extra condition ANDed to the query's WHERE clause. */
	public void setExtendedWhere(String where) {
		sExtWhere = where;
	}

	/** Condition that replaces the query's AND, group and column conditions (joins stay). */
	public void setReplacedWhere(String where) {
		sReplWhere = where;
	}

	/** Condition that replaces the whole WHERE clause, joins included. */
	public void setAltWhereClause(String where) {
		altWhereClause = where;
	}

	/** The selected column of that mapping name (any case), or null. */
	public PsqlSelColumn getSelColByMappingName(String name) {
		return PsqlSelColumn.getSelColByMappingName(vSelCols, name);
	}

	/** The problems the last resolving found, or null when there were none. */
	public String getResolveErrors() {
		return errors == null || errors.length() == 0 ? null : errors;
	}

	/**
	 * Binds each join to the tables of the query at its indexes and to their columns of the same
	 * names; a join whose table or column is gone is marked unresolved and reported.
	 */
	public void updatePsqlJoins() {
		for (int i = 0; i < vPsqlJoin.size(); i++) {
			PsqlJoin j = (PsqlJoin) vPsqlJoin.elementAt(i);
			int from = j.getIndexOfTableFrom(), to = j.getIndexOfTableTo();
			PsqlTable tFrom = from >= 0 && from < vTables.size() ? (PsqlTable) vTables.elementAt(from)
					: PsqlTable.getTableByTable(vTables, j.getTableFrom());
			PsqlTable tTo = to >= 0 && to < vTables.size() ? (PsqlTable) vTables.elementAt(to)
					: PsqlTable.getTableByTable(vTables, j.getTableTo());
			PsqlColumn cFrom = tFrom == null || j.getColumnFrom() == null ? null
					: tFrom.getColumnByName(j.getColumnFrom().getName());
			PsqlColumn cTo = tTo == null || j.getColumnTo() == null ? null
					: tTo.getColumnByName(j.getColumnTo().getName());
			if (cFrom == null || cTo == null) {
				j.setNotResolved();
				errors += "Join " + (j.getColumnFrom() == null ? "?" : j.getColumnFrom().getName()) + " "
						+ j.getOperator() + " " + (j.getColumnTo() == null ? "?" : j.getColumnTo().getName())
						+ " cannot be resolved\n";
				continue;
			}
			j.setTableFrom(tFrom);
			j.setTableTo(tTo);
			j.setColumnFrom(cFrom);
			j.setColumnTo(cTo);
			j.setIndexOfTableFrom(vTables.indexOf(tFrom));
			j.setIndexOfTableTo(vTables.indexOf(tTo));
		}
	}

	/** Binds the conditions on joins to the query's tables and columns (updatePsqlJoins). */
	public void resolveConditions() {
		updatePsqlJoins();
	}

	/**
	 * The inner joins (neither outer nor self joins, which the FROM clause writes) as one
	 * condition: "t1.c1 = t2.c2 AND ...", table names per pattern and quoted where needed. For a
	 * condition to be evaluated on the records (objWhere), each is a formula instead:
	 * "@c1 == @c2 && ...".
	 */
	public String getJoinString(boolean formatted, int pattern, String extraNameChar, String quoteChar,
			String extraKeywords, boolean objWhere, SQLMapInfo mapInfo) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < vPsqlJoin.size(); i++) {
			PsqlJoin j = (PsqlJoin) vPsqlJoin.elementAt(i);
			if (j.isOuterJoin() || j.isSelfJoin() || j.isNotResolved() || j.getTableFrom() == null
					|| j.getTableTo() == null) {
				continue;
			}
			if (sb.length() > 0) {
				if (formatted) {
					sb.append("\n");
				}
				sb.append(objWhere ? " && " : " AND ");
			}
			if (objWhere) {
				String op = "=".equals(j.getOperator()) ? "==" : j.getOperator();
				sb.append('@').append(DbTools.quotedWhenNeed(j.getColumnFrom().getMappingName(), extraNameChar, "\"", extraKeywords))
						.append(' ').append(op).append(" @")
						.append(DbTools.quotedWhenNeed(j.getColumnTo().getMappingName(), extraNameChar, "\"", extraKeywords));
			} else {
				sb.append(j.getTableFrom().getQaulifiedNameCorr(pattern, extraNameChar, quoteChar, extraKeywords, mapInfo))
						.append('.').append(DbTools.quotedWhenNeed(j.getColumnFrom().getName(mapInfo), extraNameChar, quoteChar, extraKeywords))
						.append(' ').append(j.getOperator()).append(' ')
						.append(j.getTableTo().getQaulifiedNameCorr(pattern, extraNameChar, quoteChar, extraKeywords, mapInfo))
						.append('.').append(DbTools.quotedWhenNeed(j.getColumnTo().getName(mapInfo), extraNameChar, quoteChar, extraKeywords));
			}
		}
		return sb.toString();
	}

	/** The condition in parentheses; formatted, the parentheses stand on their own lines. */
	public String wrapCondition(String condition, boolean formatted) {
		return formatted ? "(\n" + condition + "\n)" : "(" + condition + ")";
	}

	/** The search-condition groups as one condition. */
	public String getStringOfSearchConditionGroups() {
		return getStringOfSearchConditionGroups(null);
	}

	/**
	 * The search-condition groups as one condition; with bIgnorePredicateIfParamIsNull, items
	 * that use one of the null-valued parameters named are left out.
	 */
	public String getStringOfSearchConditionGroups(Vector nullParams) {
		return groupsToString(vSCGrps, bIgnorePredicateIfParamIsNull ? nullParams : null);
	}

	/** Where-portion groups (as search-condition groups) as one condition. */
	public static String getStringOfWPGroups(Vector groups) {
		return groupsToString(groups, null);
	}

	/**
	 * Each group in parentheses, its items joined by their connectors; a group's last connector
	 * joins it to the next group. An item is "left operator right".
	 */
	private static String groupsToString(Vector groups, Vector nullParams) {
		StringBuffer sb = new StringBuffer();
		String pending = null;
		for (int g = 0; groups != null && g < groups.size(); g++) {
			Vector group = (Vector) groups.elementAt(g);
			StringBuffer gb = new StringBuffer();
			String connector = null;
			for (int i = 0; group != null && i < group.size(); i++) {
				String[] item = (String[]) group.elementAt(i);
				if (nullParams != null && nullParams.size() > 0 && hasNullValueParamInThisPredicate(item, nullParams)) {
					continue;
				}
				StringBuffer ib = new StringBuffer();
				for (int k = 0; k < 3 && k < item.length; k++) {
					if (item[k] != null && item[k].trim().length() > 0) {
						if (ib.length() > 0) {
							ib.append(' ');
						}
						ib.append(item[k].trim());
					}
				}
				if (ib.length() == 0) {
					continue;
				}
				if (gb.length() > 0) {
					gb.append(' ').append(connector == null || connector.length() == 0 ? "AND" : connector).append(' ');
				}
				gb.append(ib);
				connector = item.length > 3 ? item[3] : null;
			}
			if (gb.length() == 0) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append(' ').append(pending == null || pending.length() == 0 ? "AND" : pending).append(' ');
			}
			sb.append('(').append(gb).append(')');
			pending = connector;
		}
		return sb.toString();
	}

	/**
	 * True when one of the texts refers to a parameter (":name", ":\"name\"", "@name" or
	 * "@\"name\"") whose upper-case name is among nullParams.
	 */
	public static boolean hasNullValueParamInThisPredicate(String[] texts, Vector nullParams) {
		if (texts == null || nullParams == null || nullParams.size() == 0) {
			return false;
		}
		for (int t = 0; t < texts.length; t++) {
			String s = texts[t];
			if (s == null) {
				continue;
			}
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				if ((c != ':' && c != '@') || i + 1 >= s.length()) {
					continue;
				}
				String name;
				if (s.charAt(i + 1) == '"') {
					int end = s.indexOf('"', i + 2);
					if (end < 0) {
						continue;
					}
					name = s.substring(i + 2, end);
				} else {
					int end = i + 1;
					while (end < s.length() && (Character.isLetterOrDigit(s.charAt(end)) || s.charAt(end) == '_')) {
						end++;
					}
					name = s.substring(i + 1, end);
				}
				if (name.length() > 0 && nullParams.contains(name.toUpperCase())) {
					return true;
				}
			}
		}
		return false;
	}
}
