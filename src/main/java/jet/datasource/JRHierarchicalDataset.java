/*
 * A cursor shaped like a JDBC ResultSet. next with an expression moves to the next matching row,
 * the getters read columns of that row by number, and close ends the reading.
 */
package jet.datasource;

import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * Records of a hierarchical data source (an XML document, for example), read row by row: next
 * moves to the next row that the expression selects, and the getters read its columns by number.
 */
public interface JRHierarchicalDataset {

	public JRHierarchicalDatasetMetaData getMetaData();

	public boolean next(String expression);

	/**
	 * Primitive getters cannot return null, so calling wasNull afterwards is the way to tell SQL
	 * NULL from false or zero.
	 */
	public boolean getBoolean(int column);

	public byte getByte(int column);

	public byte[] getBytes(int column);

	public short getShort(int column);

	public int getInt(int column);

	public long getLong(int column);

	public float getFloat(int column);

	public double getDouble(int column);

	public BigDecimal getBigDecimal(int column);

	public Date getDate(int column);

	public Time getTime(int column);

	public Timestamp getTimestamp(int column);

	public String getString(int column);

	public Array getArray(int column);

	public InputStream getBinaryStream(int column);

	/** True when the column read last was SQL NULL. */
	public boolean wasNull();

	public void close();
}
