/*
 * Holds one simple where condition on a table column as three strings, exactly as written.
 */
package jet.universe.psql;

/**
 * One simple condition of a query's where clause on a column of one table: the column, the
 * operator and the value it is compared with, as written.
 */
public class SimpleTableWhereImpl {

	private String column;
	private String operator;
	private String value;

	public SimpleTableWhereImpl(String column, String operator, String value) {
		this.column = column;
		this.operator = operator;
		this.value = value;
	}

	public String getColumn() {
		return column;
	}

	public String getOperator() {
		return operator;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Joins the parts with single spaces, so "price", ">" and "10" give "price > 10".
	 */
	public String toString() {
		return column + " " + operator + " " + value;
	}
}
