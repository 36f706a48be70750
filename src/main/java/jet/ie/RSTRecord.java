/*
 * Gives one row of an RSTRecordBuffer a record view. setPosition picks a row numbered from 1, and
 * refresh copies that row's value references into the record's own array. update copies them back
 * into the buffer's row array, so other records at that position see the change. The record index
 * and row ID are kept only for callers and never affect which row is read.
 */
package jet.ie;

import jet.connect.DbColDesc;
import jet.connect.DbValue;
import jet.dataengine.api.DSException;
import jet.dataengine.api.dbbuffer.JDbBufferCursor;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.api.dbbuffer.JRecordModel;
import jet.util.DbValueable;

/**
 * A record over a data buffer saved in a result file: refreshing it reads the row at its
 * position, updating it writes its values back into that row.
 */
class RSTRecord implements JRecord
{
	private RSTRecordBuffer buffer;
	/**
	 * -1 lies outside the rows, so a record refreshed before setPosition holds only nulls.
	 */
	private int position = -1;
	private int recordIndex;
	private int rowID;
	private DbValue[] values;

	RSTRecord(RSTRecordBuffer buffer)
	{
		this.buffer = buffer;
		// Sized once from the column count. On refresh, a shorter row leaves trailing nulls and a
		// longer row has its extra values ignored.
		values = new DbValue[buffer.getRecordModel().countColumns()];
	}

	public void setPosition(int position)
	{
		this.position = position;
	}

	public int getPosition()
	{
		return position;
	}

	public void setRecordIndex(int index)
	{
		recordIndex = index;
	}

	public int getRecordIndex()
	{
		return recordIndex;
	}

	public void setRowID(int rowID) throws DSException
	{
		this.rowID = rowID;
	}

	public int getRowID() throws DSException
	{
		return rowID;
	}

	public DbValue getCell(int index)
	{
		// An index out of range gives null rather than an exception; this includes a name that the
		// model maps outside the columns.
		return (index >= 0 && index < values.length) ? values[index] : null;
	}

	public DbValue getCell(DbColDesc desc)
	{
		return desc == null ? null : getCell(desc.getColName());
	}

	public DbValue getCell(String name)
	{
		return getCell(indexOfCell(name));
	}

	public DbValue[] getValueArray()
	{
		// Returns the live array, not a copy: writing into it and then calling update changes the
		// buffer.
		return values;
	}

	public DbValueable getValue(int index)
	{
		return getCell(index);
	}

	public DbValueable getValue(String name)
	{
		return getCell(name);
	}

	public int indexOfCell(String name)
	{
		return buffer.getRecordModel().indexOfCell(name);
	}

	public int columnCount()
	{
		return values.length;
	}

	public int size()
	{
		return values.length;
	}

	public JRecordModel getRecordModel()
	{
		return buffer.getRecordModel();
	}

	public JDbBufferCursor getDependCursor()
	{
		return buffer;
	}

	public void refresh()
	{
		refresh(false);
	}

	/**
	 * Reads the row at the record's position; outside the rows every value is null.
	 */
	public void refresh(boolean skipGroup)
	{
		DbValue[] row = buffer.row(position);
		for (int i = 0; i < values.length; i++)
			values[i] = (row == null || i >= row.length) ? null : row[i];
	}

	public void refresh(int index)
	{
		DbValue[] row = buffer.row(position);
		if (index >= 0 && index < values.length)
			values[index] = (row == null || index >= row.length) ? null : row[index];
	}

	public void refresh(String name)
	{
		refresh(indexOfCell(name));
	}

	public void refresh(DbColDesc desc)
	{
		if (desc != null)
			refresh(desc.getColName());
	}

	public void update()
	{
		for (int i = 0; i < values.length; i++)
			update(i);
	}

	public void update(int index)
	{
		DbValue[] row = buffer.row(position);
		// Does nothing outside the rows, or past the shorter of the record and row arrays.
		if (row != null && index >= 0 && index < values.length && index < row.length)
			row[index] = values[index];
	}

	public void update(String name)
	{
		update(indexOfCell(name));
	}

	public void update(DbColDesc desc)
	{
		if (desc != null)
			update(desc.getColName());
	}
}
