/*
 * Static helpers the report set engine calls when it hands queries and data to the data engine.
 * They bind result set columns to mapping names, turn a DynamicQueryInfo into a DataDescription,
 * check chosen joins against the data source's prejoins, list the join paths to choose from, and
 * encode a group's place in its tree. None of them keeps state; the prejoin list is read from the
 * catalog again on each call.
 */
package jet.rptservice.util;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Vector;

import jet.dataengine.api.Group;
import jet.dataengine.api.query.DataDescription;
import jet.dataengine.api.query.MappingNameBindInfo;
import jet.rptservice.pub.DynamicQueryInfo;
import jet.universe.JetUDatabase;
import jet.universe.JetUPrejoin;
import jet.universe.JetUUniverse;
import jet.universe.businesslogic.BLException;
import jet.util.TreeIterater;

/**
 * Tools that the report set engine uses to hand data to the data engine.
 */
public class DataTools {

	/**
	 * Whether any of the where portions is given (not blank).
	 */
	public static boolean hasWhereStr(String rptWhere, String paramWhere, String securityWhere)
	{
		// For example, (null, "  ", "a = 1") gives true, and three null or blank portions give
		// false.
		return !isBlank(rptWhere) || !isBlank(paramWhere) || !isBlank(securityWhere);
	}

	private static boolean isBlank(String s)
	{
		return s == null || s.trim().length() == 0;
	}

	/**
	 * Binds mapping names to the columns of the result set. The bind info holds the mapping names
	 * in its first row and the column names in its second. A column is found by its name, case
	 * ignored, and given by its 1-based JDBC position; a mapping name whose column is not there is
	 * left out.
	 */
	public static MappingNameBindInfo[] getMappingNameBindInfos(String[][] bindInfo, ResultSet rs)
		throws SQLException
	{
		// With fewer than two rows there is nothing to pair, so an empty array is returned without
		// reading rs.
		if (bindInfo == null || bindInfo.length < 2)
			return new MappingNameBindInfo[0];
		ResultSetMetaData meta = rs.getMetaData();
		Vector v = new Vector();
		// Both rows are read at the same index i, so the second row must be at least as long as
		// the first. For example, {{"m1","m2"},{"C1","X"}} against columns (c1, c2) gives one
		// binding: m1 to position 1.
		for (int i = 0; i < bindInfo[0].length; i++)
		{
			int index = columnIndex(meta, bindInfo[1][i]);
			if (index > 0)
				v.addElement(new MappingNameBindInfo(bindInfo[0][i], index));
		}
		return (MappingNameBindInfo[]) v.toArray(new MappingNameBindInfo[v.size()]);
	}

	/**
	 * Binds each mapping field of a catalog query to the column of the result set of the same name,
	 * case ignored. The data engine resolves the mapping names in the query's data source of the
	 * catalog. A mapping field with no such column is left out.
	 */
	public static MappingNameBindInfo[] getMappingNameBindInfos(ResultSet rs, String[] mappingFields,
			JetUUniverse universe, String dataSourceName, String queryName) throws SQLException
	{
		String[][] bindInfo = new String[2][];
		// The mapping fields serve as both rows, so each one binds to the column of its own name;
		// the binding uses only rs and mappingFields.
		bindInfo[0] = mappingFields == null ? new String[0] : mappingFields;
		bindInfo[1] = bindInfo[0];
		return getMappingNameBindInfos(bindInfo, rs);
	}

	private static int columnIndex(ResultSetMetaData meta, String columnName) throws SQLException
	{
		if (columnName == null)
			return -1;
		// The first matching column wins, so when two columns share a name the lower position is
		// used. A null name or no match gives -1, which the caller drops.
		for (int j = 1, n = meta.getColumnCount(); j <= n; j++)
		{
			if (columnName.equalsIgnoreCase(meta.getColumnName(j)))
				return j;
		}
		return -1;
	}

	/**
	 * The data description of a catalog query run through what the caller handed in: its own
	 * connection, its connection values (driver, URL, user, password) or its external query
	 * runner. With none of them the catalog's connection of the data source is used.
	 */
	public static DataDescription genDataDescription(DynamicQueryInfo info, JetUUniverse universe,
			String dataSourceName, String queryName, String[] mappingFields, String wherePortion,
			String whereString, String policy)
	{
		int type;
		// A null info counts as TYPE_NONE. Connection, result set and none all fall to the
		// connection type, so a result set alone gets no type of its own here.
		switch (info == null ? DynamicQueryInfo.TYPE_NONE : info.getQueryType())
		{
			case DynamicQueryInfo.TYPE_URL:
				type = DataDescription.CATALOG_QUERY_URL;
				break;
			case DynamicQueryInfo.TYPE_EXTERNAL_RUNNER:
				type = DataDescription.CATALOG_QUERY_RUNNER;
				break;
			default:
				type = DataDescription.CATALOG_QUERY_CONNECTION;
		}
		// Every source value is passed whatever type was chosen, each one null when info is null.
		return DataDescription.create(type, universe, dataSourceName, queryName, wherePortion, whereString,
				policy, info == null ? null : info.getConnection(), info == null ? null : info.getJdbcDriver(),
				info == null ? null : info.getUrl(), info == null ? null : info.getUserId(),
				info == null ? null : info.getPassword(), info == null ? null : info.getExternalQueryRunner());
	}

	/** The names of the joins defined ahead (prejoins) in the data source, in catalog order. */
	private static Vector getPrejoinNames(JetUUniverse universe, String dataSourceName)
	{
		Vector names = new Vector();
		// A null universe or an unknown data source gives an empty list, so getJoins rejects any
		// chosen join and chkJoinPath offers none.
		JetUDatabase db = universe == null ? null : universe.getDatabase(dataSourceName);
		if (db == null)
			return names;
		TreeIterater it = new TreeIterater(db, false);
		Object o;
		// Walks the data source's tree until next returns null and keeps the resource names of
		// prejoin nodes only.
		while ((o = it.next()) != null)
		{
			if (o instanceof JetUPrejoin)
				names.addElement(((JetUPrejoin) o).getResourceName());
		}
		return names;
	}

	/**
	 * The joins an on-demand query uses: the joins chosen for its data set, each of which must be
	 * a join defined ahead in the data source.
	 */
	public static String[] getJoins(JetUUniverse universe, String dataSourceName, String queryName,
			String[] mappingFields, String[] joinNames) throws BLException
	{
		Vector known = getPrejoinNames(universe, dataSourceName);
		for (int i = 0; joinNames != null && i < joinNames.length; i++)
		{
			// Names are compared exactly, and the first unknown name stops the check with a
			// BLException. A null joinNames passes and returns an empty array.
			if (!known.contains(joinNames[i]))
				throw new BLException("join " + joinNames[i] + " is not in " + dataSourceName);
		}
		return joinNames == null ? new String[0] : joinNames;
	}

	/**
	 * The join paths the user must choose from before an on-demand query can run: none once joins
	 * are chosen, else the joins defined ahead in the data source (a choice is needed only when
	 * there are more than one).
	 */
	public static String[] chkJoinPath(JetUUniverse universe, String dataSourceName, String queryName,
			String[] usedJoins, String[] resourceNames) throws BLException
	{
		// Once any join is chosen there is nothing left to choose, which is shown by null rather
		// than an empty array. With no chosen joins and no prejoins the result is an empty array.
		if (usedJoins != null && usedJoins.length > 0)
			return null;
		Vector known = getPrejoinNames(universe, dataSourceName);
		return (String[]) known.toArray(new String[known.size()]);
	}

	/**
	 * The node path of a group: row 0 holds branch indexes and row 1 group numbers, one column per
	 * tree level from the top down to the group itself (as Group.peek(int[][]) takes it). Without
	 * includeTop the column of the tree top is left out.
	 */
	public static int[][] getGroupNodeIndex(Group group, boolean includeTop)
	{
		Vector path = new Vector();
		// Climbs from the group to the root and inserts each node at the front, so the result runs
		// from the top down. Without includeTop the loop stops at the node whose parent is null
		// and leaves it out.
		for (Group g = group; g != null; g = g.getParent())
		{
			if (!includeTop && g.getParent() == null)
				break;
			path.insertElementAt(g, 0);
		}
		// For example, a group two levels below the top, with branch indexes 0,1,2 and group
		// numbers 0,3,5 from the top, gives {{0,1,2},{0,3,5}} with includeTop and {{1,2},{3,5}}
		// without; a null group gives two empty rows.
		int[][] index = new int[2][path.size()];
		for (int i = 0; i < path.size(); i++)
		{
			Group g = (Group) path.elementAt(i);
			index[0][i] = g.getBranchIdx();
			index[1][i] = g.groupNumber();
		}
		return index;
	}
}
