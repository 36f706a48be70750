/*
 * Serves rows held in a Vector of DbValue arrays, kept by reference, through the data engine's
 * cursor calls. The cursor position runs from 0, before the first row, to size+1, after the last.
 * Records made by createRecord read rows through row and keep their own positions, so moving the
 * cursor does not move them.
 */
package jet.ie;

import java.sql.SQLException;
import java.util.Vector;

import jet.connect.DbValue;
import jet.dataengine.api.DSException;
import jet.dataengine.api.DataCacheInfo;
import jet.dataengine.api.dbbuffer.JDbBufferCursor;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.api.dbbuffer.JRecordModel;

/**
 * The rows of a data buffer saved in a result file, read back into memory: a cursor over them
 * that makes records reading the row at their position. As in the data engine's buffers, the rows
 * are numbered from 1.
 */
class RSTRecordBuffer implements JDbBufferCursor
{
	private RSTRecordModel model;
	private Vector rows;
	private int position = 0;

	RSTRecordBuffer(RSTRecordModel model, Vector rows)
	{
		this.model = model;
		this.rows = rows;
	}

	/** The values of the row at the position; null outside the rows. */
	DbValue[] row(int index)
	{
		// Returns the stored array itself, which RSTRecord.update writes into. With 3 rows, index
		// 1 gives element 0, and 0 or 4 give null.
		return (index >= 1 && index <= rows.size()) ? (DbValue[]) rows.elementAt(index - 1) : null;
	}

	public int size() throws DSException
	{
		return rows.size();
	}

	public boolean previous() throws DSException
	{
		if (position <= 1)
		{
			position = 0;
			return false;
		}
		position--;
		return true;
	}

	public boolean next() throws DSException
	{
		// With 3 rows and position 0, three calls reach position 3. A fourth call returns false
		// and sets position 4.
		if (position >= rows.size())
		{
			position = rows.size() + 1;
			return false;
		}
		position++;
		return true;
	}

	public void beforeFirst() throws DSException
	{
		position = 0;
	}

	public boolean isBeforeFirst() throws DSException
	{
		// An empty buffer is never before the first row or after the last, whatever the position.
		return position < 1 && !rows.isEmpty();
	}

	public void afterLast() throws DSException
	{
		position = rows.size() + 1;
	}

	public boolean isAfterLast() throws DSException
	{
		return position > rows.size() && !rows.isEmpty();
	}

	public boolean first() throws DSException
	{
		// Position 1 is set even when the buffer is empty, so check the false result before
		// reading.
		position = 1;
		return !rows.isEmpty();
	}

	public boolean isFirst() throws DSException
	{
		return position == 1 && !rows.isEmpty();
	}

	public boolean last() throws DSException
	{
		position = rows.size();
		return !rows.isEmpty();
	}

	public boolean isLast() throws DSException
	{
		return !rows.isEmpty() && position == rows.size();
	}

	public void close() throws DSException
	{
	}

	public void setPosition(int position) throws DSException
	{
		this.position = position;
	}

	public int getPosition() throws DSException
	{
		return position;
	}

	public int getPosition(int row) throws DSException
	{
		return row;
	}

	public JRecordModel getRecordModel()
	{
		return model;
	}

	public JRecord createRecord() throws DSException
	{
		return new RSTRecord(this);
	}

	/**
	 * Moves to the next row and reads it into the record.
	 */
	public void nextRecord(JRecord record) throws DSException
	{
		// Past the end this throws instead of returning false, and leaves the position at size+1.
		if (!next())
			throw new DSException("No current row");
		record.setPosition(position);
		record.refresh(false);
	}

	public boolean isFastPass()
	{
		return false;
	}

	public boolean finished() throws DSException
	{
		// All rows are already in memory, so the buffer always reports itself finished.
		return true;
	}

	public int getCurrentEnd()
	{
		return rows.size();
	}

	public void setID(int id)
	{
	}

	/**
	 * 1 when the buffer has no rows, else 0.
	 */
	public int isNoRecord() throws SQLException, DSException
	{
		return rows.isEmpty() ? 1 : 0;
	}

	public DataCacheInfo getDataCacheInfo()
	{
		return new DataCacheInfo();
	}
}
