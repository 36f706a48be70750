/*
 * A row data set for XML sources whose every method returns a fixed value: no rows, null for
 * object results, zero or false for primitives, and no effect from close or positioning calls.
 */
package com.mirevo.dataservice.relational.datasource.xml;

import com.mirevo.api.datatypes.Blob;
import com.mirevo.api.datatypes.Clob;
import com.mirevo.api.datatypes.Date;
import com.mirevo.api.datatypes.Time;
import com.mirevo.api.datatypes.Timestamp;
import com.mirevo.dataservice.api.schema.relational.JRowDataMetaData;
import com.mirevo.dataservice.relational.ARowDataMetaData;
import com.mirevo.dataservice.relational.datasource.AConneactionRowDataSet;

import java.math.BigDecimal;
import java.math.BigInteger;

import jet.dataengine.api.DSException;

public class XMLRowDataSet extends AConneactionRowDataSet {

	/**
	 * Returns 0 for any name without looking the name up.
	 */
	public int findColumn(String columnName) throws DSException {
		return 0;
	}

	/**
	 * Always false, so a loop over next() ends at once without reading a row.
	 */
	public boolean next() throws DSException {
		return false;
	}

	public void close() throws DSException {
	}

	public void beforeFirst() throws DSException {
	}

	/**
	 * Always false, like next(), since there is never a row to move to.
	 */
	public boolean first() throws DSException {
		return false;
	}

	/**
	 * The position is not stored, so getPosition still returns 0 afterwards.
	 */
	public void setPosition(long position) throws DSException {
	}

	public long getPosition() throws DSException {
		return 0L;
	}

	/**
	 * Every getter for a reference type returns null whatever the index or name.
	 */
	public BigDecimal getBigDecimal(int columnIndex) throws DSException {
		return null;
	}

	public BigDecimal getBigDecimal(String columnName) throws DSException {
		return null;
	}

	public BigInteger getBigInteger(int columnIndex) throws DSException {
		return null;
	}

	public BigInteger getBigInteger(String columnName) throws DSException {
		return null;
	}

	public Blob getBlob(int columnIndex) throws DSException {
		return null;
	}

	public Blob getBlob(String columnName) throws DSException {
		return null;
	}

	/**
	 * Boolean getters always return false, and numeric getters below always return 0.
	 */
	public boolean getBoolean(int columnIndex) throws DSException {
		return false;
	}

	public boolean getBoolean(String columnName) throws DSException {
		return false;
	}

	public byte getByte(int columnIndex) throws DSException {
		return 0;
	}

	public byte getByte(String columnName) throws DSException {
		return 0;
	}

	public byte[] getBytes(int columnIndex) throws DSException {
		return null;
	}

	public byte[] getBytes(String columnName) throws DSException {
		return null;
	}

	public Clob getClob(int columnIndex) throws DSException {
		return null;
	}

	public Clob getClob(String columnName) throws DSException {
		return null;
	}

	public Date getDate(int columnIndex) throws DSException {
		return null;
	}

	public Date getDate(String columnName) throws DSException {
		return null;
	}

	/**
	 * Returns no metadata, so callers cannot learn the column layout from this set.
	 */
	public JRowDataMetaData getMetaData() throws DSException {
		return null;
	}

	public double getDouble(int columnIndex) throws DSException {
		return 0;
	}

	public double getDouble(String columnName) throws DSException {
		return 0;
	}

	public float getFloat(int columnIndex) throws DSException {
		return 0;
	}

	public float getFloat(String columnName) throws DSException {
		return 0;
	}

	public int getInt(int columnIndex) throws DSException {
		return 0;
	}

	public int getInt(String columnName) throws DSException {
		return 0;
	}

	public long getLong(int columnIndex) throws DSException {
		return 0;
	}

	public long getLong(String columnName) throws DSException {
		return 0;
	}

	public Object getObject(int columnIndex) throws DSException {
		return null;
	}

	public Object getObject(String columnName) throws DSException {
		return null;
	}

	public short getShort(int columnIndex) throws DSException {
		return 0;
	}

	public short getShort(String columnName) throws DSException {
		return 0;
	}

	public String getString(int columnIndex) throws DSException {
		return null;
	}

	public String getString(String columnName) throws DSException {
		return null;
	}

	public Time getTime(int columnIndex) throws DSException {
		return null;
	}

	public Time getTime(String columnName) throws DSException {
		return null;
	}

	public Timestamp getTimestamp(int columnIndex) throws DSException {
		return null;
	}

	public Timestamp getTimestamp(String columnName) throws DSException {
		return null;
	}

	/**
	 * Reports false even though the object getters return null.
	 */
	public boolean wasNull() throws DSException {
		return false;

	}

	public ARowDataMetaData getInnerMetaData() throws DSException {
		return null;
	}

	/**
	 * Returns the fixed type code 528 whatever the state of the set.
	 */
	public int getType() throws DSException {
		return 528;
	}

}
