/*
 * Extends a wrapped JRecord with extra computed columns held in its own DbValue array. Column
 * indexes cover the wrapped columns first and then its own. Lookups by name check its own columns
 * first, so an own column hides a wrapped one of the same name. Navigation, refresh and update go
 * to the wrapped record, and for own columns refresh and update do nothing.
 */
package jet.rptengine;

import jet.connect.DbColDesc;
import jet.connect.DbValue;
import jet.dataengine.api.DSException;
import jet.dataengine.api.dbbuffer.JDbBufferCursor;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.api.dbbuffer.JRecordModel;
import jet.util.DbValueable;

/**
 * A record that is not backed by a buffer: it shows the cells of the record it wraps, followed by
 * one cell of its own for each extra column (the page-level formulas a container computes), which
 * starts null and is set by the formulas. The wrapped record's columns are reached through it as
 * before; position, index and cursor are the wrapped record's.
 */
public class RecordWithoutBuffer implements JRecord
{
	private JRecord record;
	private DbColDesc[] descs;
	/**
	 * One value per desc, in the same order; the array is never replaced after the constructor.
	 */
	private DbValue[] cells;

	public RecordWithoutBuffer(JRecord record, DbColDesc[] descs)
	{
		this.record = record;
		this.descs = descs == null ? new DbColDesc[0] : descs;
		cells = new DbValue[this.descs.length];
		for (int i = 0; i < this.descs.length; i++)
			cells[i] = DbValue.makeDbValue(this.descs[i]);
	}

	/** The record this one wraps; null when it stands alone. */
	public JRecord getRecord()
	{
		return record;
	}

	/**
	 * 0 when nothing is wrapped, so own columns then start at index 0.
	 */
	private int baseCount()
	{
		return record == null ? 0 : record.columnCount();
	}

	/** The index of the own column of that name (case-insensitive), -1 when there is none. */
	private int ownIndex(String name)
	{
		if (name == null)
			return -1;
		for (int i = 0; i < descs.length; i++)
			if (name.equalsIgnoreCase(descs[i].getColName()))
				return i;
		return -1;
	}

	public void setPosition(int position)
	{
		if (record != null)
			record.setPosition(position);
	}

	public int getPosition()
	{
		return record == null ? 0 : record.getPosition();
	}

	public void setRecordIndex(int index)
	{
		if (record != null)
			record.setRecordIndex(index);
	}

	public int getRecordIndex()
	{
		return record == null ? 0 : record.getRecordIndex();
	}

	public void setRowID(int rowID) throws DSException
	{
		if (record != null)
			record.setRowID(rowID);
	}

	public int getRowID() throws DSException
	{
		return record == null ? 0 : record.getRowID();
	}

	public DbValue getCell(int index)
	{
		int base = baseCount();
		// Example: with 3 wrapped columns and 2 own ones, index 4 maps to own cell 1, and index 5
		// or higher returns null.
		if (index < base)
			return record.getCell(index);
		index -= base;
		return index < cells.length ? cells[index] : null;
	}

	public DbValue getCell(DbColDesc desc)
	{
		// Matches desc objects by identity first. A desc from elsewhere falls back to a lookup by
		// its name, which may reach the wrapped record.
		for (int i = 0; i < descs.length; i++)
			if (descs[i] == desc)
				return cells[i];
		return desc == null ? null : getCell(desc.getColName());
	}

	public DbValue getCell(String name)
	{
		int i = ownIndex(name);
		if (i >= 0)
			return cells[i];
		return record == null ? null : record.getCell(name);
	}

	public DbValue[] getValueArray()
	{
		// A new array on every call. The own entries are the same DbValue objects this record
		// holds, so setting them through the array changes this record.
		DbValue[] base = record == null ? new DbValue[0] : record.getValueArray();
		DbValue[] all = new DbValue[base.length + cells.length];
		System.arraycopy(base, 0, all, 0, base.length);
		System.arraycopy(cells, 0, all, base.length, cells.length);
		return all;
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
		int i = ownIndex(name);
		// Example: with 3 wrapped columns, own column 0 is reported as index 3, which matches
		// getCell(3).
		if (i >= 0)
			return baseCount() + i;
		return record == null ? -1 : record.indexOfCell(name);
	}

	public int columnCount()
	{
		return baseCount() + cells.length;
	}

	public int size()
	{
		return columnCount();
	}

	public JRecordModel getRecordModel()
	{
		return record == null ? null : record.getRecordModel();
	}

	public JDbBufferCursor getDependCursor()
	{
		return record == null ? null : record.getDependCursor();
	}

	public void refresh()
	{
		if (record != null)
			record.refresh();
	}

	public void refresh(boolean flag)
	{
		if (record != null)
			record.refresh(flag);
	}

	public void refresh(int index)
	{
		// Own columns have nothing behind them to reload or write, so index refreshes and updates
		// past the wrapped columns stop here.
		if (record != null && index < baseCount())
			record.refresh(index);
	}

	public void refresh(String name)
	{
		// A name that matches an own column is never passed on, even when the wrapped record has a
		// column of that name too.
		if (record != null && ownIndex(name) < 0)
			record.refresh(name);
	}

	public void refresh(DbColDesc desc)
	{
		if (desc != null)
			refresh(desc.getColName());
	}

	public void update()
	{
		if (record != null)
			record.update();
	}

	public void update(int index)
	{
		if (record != null && index < baseCount())
			record.update(index);
	}

	public void update(String name)
	{
		if (record != null && ownIndex(name) < 0)
			record.update(name);
	}

	public void update(DbColDesc desc)
	{
		if (desc != null)
			update(desc.getColName());
	}
}
