/*
 * Builds the FROM text of a query's joins. setDbQuery must come before either getter, because
 * table and column names are formed from the query's qualifier option and SQL mapping info. Joins
 * are collected with addPsqlJoin. getJoinedTables then chains them, and getNon_JoinedTables lists
 * the query's tables that those joins leave out.
 */
package jet.universe.psql;

import java.util.Vector;

import toolkit.db.DbTools;
import toolkit.db.PsqlJoin;
import toolkit.db.PsqlTable;

/**
 * Writes the FROM clause of a query for its outer and self joins: the joined tables as
 * "t1 LEFT OUTER JOIN t2 ON t1.a = t2.b ...", and the query's other tables as a plain list.
 * Tables are named by the query's qualified-name pattern, quoted where needed, with their
 * correlation names.
 */
public class JoinsImpl {

	private RptPsqlQuery query;
	/**
	 * Quoting rules start from DbTools' defaults and are replaced by setSupportInfo.
	 */
	private String extraNameChar = DbTools.sExtraNameChar;
	private String quoteChar = DbTools.sQuoteChar;
	private String extraKeywords = DbTools.strExtraKeywords;
	private final Vector joins = new Vector();

	public void setDbQuery(RptPsqlQuery q) {
		query = q;
	}

	public void setSupportInfo(String extraNameChar, String quoteChar, String extraKeywords) {
		this.extraNameChar = extraNameChar;
		this.quoteChar = quoteChar;
		this.extraKeywords = extraKeywords;
	}

	public void addPsqlJoin(PsqlJoin j) {
		// A join that lacks either table is dropped, so it neither appears in a chain nor counts
		// as using a table.
		if (j != null && j.getTableFrom() != null && j.getTableTo() != null) {
			joins.addElement(j);
		}
	}

	private String tableRef(PsqlTable t) {
		String name = t.getQualifiedName(query.getQlfOpt(), extraNameChar, quoteChar, extraKeywords, query.sqlMapInfo);
		String corr = t.getCorrelationName();
		return corr == null || corr.length() == 0 ? name
				: name + " " + DbTools.quotedWhenNeed(corr, extraNameChar, quoteChar, extraKeywords);
	}

	private String columnRef(PsqlTable t, String column) {
		return t.getQaulifiedNameCorr(query.getQlfOpt(), extraNameChar, quoteChar, extraKeywords, query.sqlMapInfo)
				+ "." + DbTools.quotedWhenNeed(column, extraNameChar, quoteChar, extraKeywords);
	}

	/**
	 * The outer-join code is 1 for left, 2 for right, 3 for full, and anything else gives an inner
	 * join. When the join is reversed, its "from" table is the one being appended on the right of
	 * the chain, so left and right swap.
	 */
	private static String kind(int outerJoin, boolean reversed) {
		switch (outerJoin) {
		case 1:
			return reversed ? " RIGHT OUTER JOIN " : " LEFT OUTER JOIN ";
		case 2:
			return reversed ? " LEFT OUTER JOIN " : " RIGHT OUTER JOIN ";
		case 3:
			return " FULL OUTER JOIN ";
		default:
			return " INNER JOIN ";
		}
	}

	/**
	 * The joined tables: each join extends the chain that holds one of its tables, or starts a
	 * new chain; chains are separated by ", ".
	 */
	public String getJoinedTables() {
		Vector chains = new Vector(), chainTables = new Vector();
		for (int i = 0; i < joins.size(); i++) {
			PsqlJoin j = (PsqlJoin) joins.elementAt(i);
			PsqlTable from = j.getTableFrom(), to = j.getTableTo();
			String on = " ON " + columnRef(from, j.getColumnFrom().getName(query.sqlMapInfo)) + " " + j.getOperator()
					+ " " + columnRef(to, j.getColumnTo().getName(query.sqlMapInfo));
			int c = -1;
			boolean reversed = false;
			for (int k = 0; k < chains.size() && c < 0; k++) {
				Vector ts = (Vector) chainTables.elementAt(k);
				// A join extends the first chain that holds exactly one of its tables. A chain
				// that holds both tables or neither is passed over, and if no chain qualifies, the
				// join starts a new chain.
				if (ts.contains(from) && !ts.contains(to)) {
					c = k;
				} else if (ts.contains(to) && !ts.contains(from)) {
					c = k;
					reversed = true;
				}
			}
			if (c < 0) {
				chains.addElement(new StringBuffer(tableRef(from)).append(kind(j.getOuterJoin(), false))
						.append(tableRef(to)).append(on));
				Vector ts = new Vector();
				ts.addElement(from);
				ts.addElement(to);
				chainTables.addElement(ts);
			} else {
				// Example: A LEFT OUTER JOIN B, then a join from D to A with code 1, finds A in
				// the chain as its "to" table. It therefore appends " RIGHT OUTER JOIN D ON D.x =
				// A.y".
				PsqlTable added = reversed ? from : to;
				((StringBuffer) chains.elementAt(c)).append(kind(j.getOuterJoin(), reversed)).append(tableRef(added)).append(on);
				((Vector) chainTables.elementAt(c)).addElement(added);
			}
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < chains.size(); i++) {
			if (i > 0) {
				sb.append(", ");
			}
			sb.append(chains.elementAt(i));
		}
		return sb.toString();
	}

	/** The query's tables that no added join uses, comma separated. */
	public String getNon_JoinedTables() {
		StringBuffer sb = new StringBuffer();
		Vector tables = query.getPsqlTablesVector();
		for (int i = 0; i < tables.size(); i++) {
			PsqlTable t = (PsqlTable) tables.elementAt(i);
			boolean joined = false;
			for (int k = 0; k < joins.size() && !joined; k++) {
				PsqlJoin j = (PsqlJoin) joins.elementAt(k);
				// Tables are matched by identity, so a join that names an equal but distinct table
				// object does not count as using that table.
				joined = j.getTableFrom() == t || j.getTableTo() == t;
			}
			if (!joined) {
				if (sb.length() > 0) {
					sb.append(", ");
				}
				sb.append(tableRef(t));
			}
		}
		return sb.toString();
	}
}
