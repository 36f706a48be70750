/*
 * Converts a join to and from the catalog file's record. The three-argument constructor copies in
 * a PsqlJoin, keeping only column names, the operator, the outer-join value and the given table
 * indexes. makePsqlJoin builds a new PsqlJoin from them.
 */
package jet.universe.psql;

import jet.controls.JetNumber;
import jet.controls.JetObject;
import jet.controls.JetString;
import toolkit.db.PsqlColumn;
import toolkit.db.PsqlJoin;

/** A join of a query, as the catalog file keeps it: tables by index, columns by name. */
public class JetPsqlJoin extends JetObject {

	/**
	 * -1 until set; the constructor takes the indexes from the caller, not from the join.
	 */
	public JetNumber indexFrom = new JetNumber(this, "TableFrom", -1);
	public JetNumber indexTo = new JetNumber(this, "TableTo", -1);
	public JetString columnFrom = new JetString(this, "ColumnFrom");
	public JetString columnTo = new JetString(this, "ColumnTo");
	public JetString operator = new JetString(this, "Operator", "=");
	public JetNumber outerJoin = new JetNumber(this, "OuterJoin", 0);

	public JetPsqlJoin() {
	}

	public JetPsqlJoin(PsqlJoin j, int from, int to) {
		indexFrom.set(from);
		indexTo.set(to);
		// A missing column is stored as null; only the name is kept.
		columnFrom.set(j.getColumnFrom() == null ? null : j.getColumnFrom().getName());
		columnTo.set(j.getColumnTo() == null ? null : j.getColumnTo().getName());
		operator.set(j.getOperator());
		outerJoin.set(j.getOuterJoin());
	}

	/** The join of the query model; it is bound to the tables when the query resolves. */
	public PsqlJoin makePsqlJoin(int ver) {
		PsqlColumn from = new PsqlColumn();
		from.setName(columnFrom.get());
		PsqlColumn to = new PsqlColumn();
		to.setName(columnTo.get());
		// No tables are given here; only the indexes set below tie the join to them.
		PsqlJoin j = new PsqlJoin(null, null, null, from, to, operator.get());
		j.setIndexOfTableFrom(indexFrom.get());
		j.setIndexOfTableTo(indexTo.get());
		j.setOuterJoin(outerJoin.get());
		return j;
	}
}
