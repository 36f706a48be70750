package toolkit.db;

import java.util.Vector;

/**
 * A join of two tables of a query model on a column of each: tableFrom.columnFrom operator
 * tableTo.columnTo. outerJoin tells the kind: 0 inner, 1 left, 2 right, 3 full outer. The
 * indexes are those of the two tables in the query's tables.
 */
public class PsqlJoin {

	protected PsqlTable tableFrom;
	protected PsqlTable tableTo;
	protected PsqlColumn columnFrom;
	protected PsqlColumn columnTo;
	protected String operator = "=";
	protected int outerJoin;
	protected int indexOfTableFrom = -1;
	protected int indexOfTableTo = -1;
	protected boolean notResolved;

	public PsqlJoin() {
	}

	public PsqlJoin(Vector tables, PsqlTable tableFrom, PsqlTable tableTo, PsqlColumn columnFrom,
			PsqlColumn columnTo, String operator) {
		this.tableFrom = tableFrom;
		this.tableTo = tableTo;
		this.columnFrom = columnFrom;
		this.columnTo = columnTo;
		if (operator != null) {
			this.operator = operator;
		}
		if (tables != null) {
			indexOfTableFrom = tables.indexOf(tableFrom);
			indexOfTableTo = tables.indexOf(tableTo);
		}
	}

	public PsqlTable getTableFrom() {
		return tableFrom;
	}

	public void setTableFrom(PsqlTable t) {
		tableFrom = t;
	}

	public PsqlTable getTableTo() {
		return tableTo;
	}

	public void setTableTo(PsqlTable t) {
		tableTo = t;
	}

	public PsqlColumn getColumnFrom() {
		return columnFrom;
	}

	public void setColumnFrom(PsqlColumn c) {
		columnFrom = c;
	}

	public PsqlColumn getColumnTo() {
		return columnTo;
	}

	public void setColumnTo(PsqlColumn c) {
		columnTo = c;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String s) {
		operator = s;
	}

	public int getOuterJoin() {
		return outerJoin;
	}

	public void setOuterJoin(int kind) {
		outerJoin = kind;
	}

	public boolean isOuterJoin() {
		return outerJoin != 0;
	}

	/** True when both sides are the same database table (under two correlation names). */
	public boolean isSelfJoin() {
		return tableFrom != null && tableTo != null && tableFrom != tableTo
				&& String.valueOf(tableFrom.getName()).equalsIgnoreCase(tableTo.getName())
				&& String.valueOf(tableFrom.getOwner()).equalsIgnoreCase(String.valueOf(tableTo.getOwner()));
	}

	public int getIndexOfTableFrom() {
		return indexOfTableFrom;
	}

	public void setIndexOfTableFrom(int i) {
		indexOfTableFrom = i;
	}

	public int getIndexOfTableTo() {
		return indexOfTableTo;
	}

	public void setIndexOfTableTo(int i) {
		indexOfTableTo = i;
	}

	public void setNotResolved() {
		notResolved = true;
	}

	public boolean isNotResolved() {
		return notResolved;
	}

	/** A copy joining the same tables and columns. */
	public PsqlJoin getCopy() {
		PsqlJoin j = new PsqlJoin(null, tableFrom, tableTo, columnFrom, columnTo, operator);
		j.outerJoin = outerJoin;
		j.indexOfTableFrom = indexOfTableFrom;
		j.indexOfTableTo = indexOfTableTo;
		j.notResolved = notResolved;
		return j;
	}
}
