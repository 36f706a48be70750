/*
 * Looks up a query once, in the constructor, by data source and resource name in a JetUUniverse,
 * and records which kind of queryable it is as one of the int constants. The result is fixed after
 * construction, and the two names are kept as given for the getters and toString.
 */
package jet.rptservice.api.design;

import jet.universe.JetUDemandQuery;
import jet.universe.JetUFileQuery;
import jet.universe.JetUHDSTable;
import jet.universe.JetUProcedure;
import jet.universe.JetUQueriable;
import jet.universe.JetUQuery;
import jet.universe.JetUUniverse;
import jet.universe.JetUUserDataSource;

/**
 * The kind of a query of the catalog, which decides what a designer can do with it.
 */
public class QueryCategory {

	public static final int UNKNOWN = -1;
	public static final int QUERY = 0;
	public static final int DEMAND_QUERY = 1;
	public static final int PROCEDURE = 2;
	public static final int FILE_QUERY = 3;
	public static final int HDS = 4;
	public static final int USER_DATA_SOURCE = 5;

	private String dataSourceName;
	private String queryName;
	private int category = UNKNOWN;

	public QueryCategory(JetUUniverse universe, String dataSourceName, String queryName) {
		this.dataSourceName = dataSourceName;
		this.queryName = queryName;
		// A null universe, or a lookup that finds nothing, leaves q null; instanceof is false for
		// null, so category stays UNKNOWN.
		JetUQueriable q = universe == null ? null : universe.getQueriableByResourceName(dataSourceName, queryName);
		// JetUDemandQuery is tested before JetUQuery, so a queryable that is both is reported as
		// DEMAND_QUERY.
		if (q instanceof JetUDemandQuery)
			category = DEMAND_QUERY;
		else if (q instanceof JetUQuery)
			category = QUERY;
		else if (q instanceof JetUProcedure)
			category = PROCEDURE;
		else if (q instanceof JetUFileQuery)
			category = FILE_QUERY;
		else if (q instanceof JetUHDSTable)
			category = HDS;
		else if (q instanceof JetUUserDataSource)
			category = USER_DATA_SOURCE;
	}

	public String getDataSourceName() {
		return dataSourceName;
	}

	public String getQueryName() {
		return queryName;
	}

	/** One of the constants; UNKNOWN when the catalog has no such query. */
	public int getCategory() {
		return category;
	}

	public String toString() {
		return "QueryCategory[" + dataSourceName + "/" + queryName + ": " + category + "]";
	}
}
