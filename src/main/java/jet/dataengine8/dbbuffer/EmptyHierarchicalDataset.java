/*
 * Stands in as a hierarchical dataset with no rows: next never advances, so the typed getters are
 * not expected to be reached. Each getter asserts false, which fails only when Java assertions are
 * enabled, and otherwise returns zero, false or null.
 */
package jet.dataengine8.dbbuffer;

import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

import jet.datasource.JRHierarchicalDataset;
import jet.datasource.JRHierarchicalDatasetMetaData;

public class EmptyHierarchicalDataset implements JRHierarchicalDataset {

	public JRHierarchicalDatasetMetaData getMetaData() {
		assert(false);
		return null;
	}

	public boolean next(String expression) {
		// Returns false for any expression, so a loop over this dataset runs zero times.
		return false;
	}

	public boolean getBoolean(int column) {
		assert(false);
		return false;
	}

	public byte getByte(int column) {
		assert(false);
		return 0;
	}

	public byte[] getBytes(int column) {
		assert(false);
		return null;
	}

	public short getShort(int column) {
		assert(false);
		return 0;
	}

	public int getInt(int column) {
		assert(false);
		return 0;
	}

	public long getLong(int column) {
		assert(false);
		return 0;
	}

	public float getFloat(int column) {
		assert(false);
		return 0;
	}

	public double getDouble(int column) {
		assert(false);
		return 0;
	}

	public BigDecimal getBigDecimal(int column) {
		assert(false);
		return null;
	}

	public Date getDate(int column) {
		assert(false);
		return null;
	}

	public Time getTime(int column) {
		assert(false);
		return null;
	}

	public Timestamp getTimestamp(int column) {
		assert(false);
		return null;
	}

	public String getString(int column) {
		assert(false);
		return null;
	}

	public Array getArray(int column) {
		assert(false);
		return null;
	}


	public InputStream getBinaryStream(int column) {
		assert(false);
		return null;
	}

	public boolean wasNull() {
		// Reports null for every read, which matches the empty defaults the getters return.
		return true;
	}

	public void close() {
		// Holds no resources, so closing does nothing.
		return;
	}

}
