/*
 * A JRecord with no data. Every cell and value lookup gives null, the value array is empty, counts
 * are 0, indexOfCell gives -1, and refresh and update do nothing. Position, record index and row
 * id are plain fields that are echoed back as they were set.
 */
package jet.rptengine.fakeObj;

import jet.connect.DbColDesc;
import jet.connect.DbValue;
import jet.dataengine.api.DSException;
import jet.dataengine.api.dbbuffer.JDbBufferCursor;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.api.dbbuffer.JRecordModel;
import jet.util.DbValueable;

/**
 * The record of a report part that has no data: it has no cells (each cell is null) and keeps
 * only the position and index it is given. The engine lays such a part out once, on this record.
 */
public class FakeRecord implements JRecord
{
	private JDbBufferCursor cursor;
	private JRecordModel model;
	private int position;
	private int recordIndex;
	private int rowID;

	public FakeRecord()
	{
		// With no cursor, the record gets its own empty FakeRecordModel; with a cursor, it shares
		// the cursor's model.
		this(null);
	}

	public FakeRecord(JDbBufferCursor cursor)
	{
		this.cursor = cursor;
		model = cursor == null ? new FakeRecordModel() : cursor.getRecordModel();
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
		return null;
	}

	public DbValue getCell(DbColDesc desc)
	{
		return null;
	}

	public DbValue getCell(String name)
	{
		return null;
	}

	public DbValue[] getValueArray()
	{
		// An empty array rather than null, so loops over the values run zero times.
		return new DbValue[0];
	}

	public DbValueable getValue(int index)
	{
		return null;
	}

	public DbValueable getValue(String name)
	{
		return null;
	}

	public int indexOfCell(String name)
	{
		return -1;
	}

	public int columnCount()
	{
		return 0;
	}

	public int size()
	{
		return 0;
	}

	public JRecordModel getRecordModel()
	{
		return model;
	}

	public JDbBufferCursor getDependCursor()
	{
		// Null when the record was made with the no-argument constructor.
		return cursor;
	}

	public void refresh()
	{
	}

	public void refresh(boolean flag)
	{
	}

	public void refresh(int index)
	{
	}

	public void refresh(String name)
	{
	}

	public void refresh(DbColDesc desc)
	{
	}

	public void update()
	{
	}

	public void update(int index)
	{
	}

	public void update(String name)
	{
	}

	public void update(DbColDesc desc)
	{
	}
}
