/*
 * Holds the resource name of one query to UNION onto a query model and whether duplicates are kept
 * (ALL). getCopy builds a separate instance with the same two values, so the copy's query name can
 * be changed without touching the original.
 */
package toolkit.db;

/** A query whose records are added to those of a query model: UNION [ALL] that query. */
public class PsqlUnion {

	private String unionQuery;
	private boolean unionAll;

	public PsqlUnion(String unionQuery, boolean unionAll) {
		this.unionQuery = unionQuery;
		this.unionAll = unionAll;
	}

	/** Resource name of the query added. */
	public String getUnionQuery() {
		return unionQuery;
	}

	public void setUnionQuery(String s) {
		unionQuery = s;
	}

	public boolean isUnionAll() {
		return unionAll;
	}

	public PsqlUnion getCopy() {
		return new PsqlUnion(unionQuery, unionAll);
	}
}
