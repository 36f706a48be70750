/*
 * Both tables are created with the object and handed out live, so callers fill them through the
 * getters. Being Hashtables, they reject null keys and values, and qlfOpt is 0 until it is set.
 */
package toolkit.db.api;

import java.util.Hashtable;

/**
  * The names that a query's SQL refers to: its tables and its columns by upper-case mapping
  * name, each mapped to the name to write in the SQL, and the qualifier option of the query.
  */
public class SQLMapInfo {

	private int qlfOpt;
	private Hashtable tabMap = new Hashtable();
	private Hashtable colMap = new Hashtable();

	public void setQlfOpt( int qlfOpt ) {
		this.qlfOpt = qlfOpt;
	}

	public int getQlfOpt() {
		return qlfOpt;
	}

	public Hashtable getTabMap() {
		return tabMap;
	}

	public Hashtable getColMap() {
		return colMap;
	}
}
