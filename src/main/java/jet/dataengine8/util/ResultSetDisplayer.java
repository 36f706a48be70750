/*
 * Writes a JDBC result set as a simple HTML page. layoutResultSet wraps the output in html and
 * body tags. printTable emits header rows of column metadata and then one row per record, and
 * formatColumn turns each cell into text by its SQL type code. The format objects are static and
 * shared by every call. Rows are read forward from the result set's current position, so rows
 * already passed are not printed.
 */
package jet.dataengine8.util;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import jet.dataengine.api.DSException;

public class ResultSetDisplayer
{
	static NumberFormat groupedIntegerFormat = new DecimalFormat("###,###,###,###");

	static NumberFormat fixed3Format = new DecimalFormat("#########0.000");
	static NumberFormat integerFormat = new DecimalFormat("#########");
	/**
	 * Used for every numeric type, including INTEGER, TINYINT and SMALLINT, so whole numbers also
	 * print with four decimals: 42 becomes "42.0000".
	 */
	static NumberFormat fourDecimalFormat = new DecimalFormat("#########.0000");
	static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

	/**
	 * Picks the ResultSet getter by the column's type code. Date, time, timestamp, decimal and
	 * string cells print "null" for SQL NULL. The primitive getters used for boolean and the other
	 * numbers return false or 0 for NULL, so those cells print "false" or "0.0000".
	 */
	private static String formatColumn(int iColIndex, int iColType, ResultSet rs) throws SQLException
	{
		switch (iColType)
		{
			case Types.DATE:
				Date date = rs.getDate(iColIndex);
				if (date == null) return "null";
				Date d = new Date(date.getTime());
				return dateFormat.format(d);
			case Types.TIME:
				Time time = rs.getTime(iColIndex);
				if (time == null) return "null";
				return timeFormat.format(time);
			case Types.TIMESTAMP:
				Timestamp timestamp = rs.getTimestamp(iColIndex);
				if (timestamp == null) return "null";
				return dateTimeFormat.format(timestamp);
			case Types.BOOLEAN:
				return rs.getBoolean(iColIndex) ? "true" : "false";
			case Types.INTEGER:
				return fourDecimalFormat.format(rs.getInt(iColIndex));
			case Types.DECIMAL:
			case Types.NUMERIC:
				BigDecimal d1 = rs.getBigDecimal(iColIndex);

				return (d1 == null) ? "null" : fourDecimalFormat.format(d1);
			case Types.VARCHAR:
			case Types.CHAR:
			case Types.VARBINARY:
			case -10: // CURSOR
			case Types.NVARCHAR:
			case Types.ROWID:
				String str = rs.getString(iColIndex);
				return (str == null) ? "null" : str;
			case Types.DOUBLE:
			case Types.FLOAT:
				return fourDecimalFormat.format(rs.getDouble(iColIndex));
			case Types.TINYINT:
				return fourDecimalFormat.format(rs.getByte(iColIndex));
			case Types.SMALLINT:
				return fourDecimalFormat.format(rs.getShort(iColIndex));
			// Any other type code prints as "Unknow!" followed by the code itself.
			default:
				return "Unknow!" + iColType;

		}

	}

	/**
	 * Writes the page to a new file at filePath, replacing any file already there. A file that
	 * cannot be opened, or an SQL error, is only printed as a stack trace and is not passed on to
	 * the caller.
	 */
	public static void layoutResultSet(ResultSet rs, String filePath)
		throws DSException
	{
		try
		{
			PrintStream psLogging = new PrintStream(new FileOutputStream(filePath));
			layoutResultSet(rs, psLogging);
			psLogging.close();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
	}

	public static void layoutResultSet(ResultSet rs, PrintStream ps) throws SQLException
	{
		ps.println("<html>");
		ps.println("<body>");
		printTable(rs,ps);
		ps.println("</body>");
		ps.println("</html>");
	}

	private static void printTable(ResultSet rs,PrintStream ps) throws SQLException
	{
		ResultSetMetaData rsmd = rs.getMetaData();
		int iAmountColumn = rsmd.getColumnCount();
		// Holds each column's type code at its 1-based JDBC index, so slot 0 stays unused; it is
		// filled while the header rows are written and read for every data cell.
		int[] iNamesArrayColumnType = new int[iAmountColumn + 1];

		// Five header rows follow, giving per column the catalog, the schema, the table, the
		// column name and the label, in that order.
		ps.println("<table border='1'>");
		ps.println("<tr>");
		for (int i = 1; i <= iAmountColumn; i++)
		{
			iNamesArrayColumnType[i] = rsmd.getColumnType(i);
			ps.println("<td>" + rsmd.getCatalogName(i)
				+ "</td>");
		}
		ps.println("</tr>");

		ps.println("<tr>");
		for (int i = 1; i <= iAmountColumn; i++)
		{
			iNamesArrayColumnType[i] = rsmd.getColumnType(i);
			ps.println("<td>" + rsmd.getSchemaName(i)
				+ "</td>");
		}
		ps.println("</tr>");

		ps.println("<tr>");
		for (int i = 1; i <= iAmountColumn; i++)
		{
			iNamesArrayColumnType[i] = rsmd.getColumnType(i);
			ps.println("<td>" + rsmd.getTableName(i)
				+ "</td>");
		}
		ps.println("</tr>");
		
		ps.println("<tr>");
		for (int i = 1; i <= iAmountColumn; i++)
		{
			iNamesArrayColumnType[i] = rsmd.getColumnType(i);
			ps.println("<td>" + rsmd.getColumnName(i)
				+ "</td>");
		}
		ps.println("</tr>");
		
		ps.println("<tr>");
		for (int i = 1; i <= iAmountColumn; i++)
		{
			ps.println("<td>" + rsmd.getColumnLabel(i)
				+ "</td>");
		}
		ps.println("</tr>");

		// With no rows left, only the five header rows appear in the table.
		while (rs.next())
		{
			ps.println("<tr>");
			for (int iColumnIndex = 1; iColumnIndex <= iAmountColumn; iColumnIndex++)
			{
				ps.println("<td valign='top' align='center'>"
					+ formatColumn(iColumnIndex, iNamesArrayColumnType[iColumnIndex], rs)
					+ "</td>");
			}
			ps.println("</tr>");
		}
		ps.println("</table>");
	}

}
