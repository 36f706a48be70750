package jet.rptservice.util;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Vector;

import jet.dataengine.api.query.MappingNameBindInfo;
import jet.universe.JetUUniverse;

/**
 * Tools that the report set engine uses to hand data to the data engine.
 */
public class DataTools {

	/**
	 * Whether any of the where portions is given (not blank).
	 */
	public static boolean hasWhereStr(String rptWhere, String paramWhere, String securityWhere)
	{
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
		if (bindInfo == null || bindInfo.length < 2)
			return new MappingNameBindInfo[0];
		ResultSetMetaData meta = rs.getMetaData();
		Vector v = new Vector();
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
		bindInfo[0] = mappingFields == null ? new String[0] : mappingFields;
		bindInfo[1] = bindInfo[0];
		return getMappingNameBindInfos(bindInfo, rs);
	}

	private static int columnIndex(ResultSetMetaData meta, String columnName) throws SQLException
	{
		if (columnName == null)
			return -1;
		for (int j = 1, n = meta.getColumnCount(); j <= n; j++)
		{
			if (columnName.equalsIgnoreCase(meta.getColumnName(j)))
				return j;
		}
		return -1;
	}
}
