/*
 * A JDbBufferCursor with no rows. Every move returns false, size and current end are 0, finished
 * is always true, and createRecord hands out FakeRecords that share this cursor's model. The
 * position is only stored: beforeFirst, afterLast and setPosition change it, and no navigation
 * reads it.
 */
package jet.rptengine.fakeObj;

import java.sql.SQLException;

import jet.dataengine.api.DSException;
import jet.dataengine.api.DataCacheInfo;
import jet.dataengine.api.dbbuffer.JDbBufferCursor;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.api.dbbuffer.JRecordModel;

/**
 * The buffer of a report part that has no data: it holds no rows (isNoRecord gives 2), is
 * finished from the start, and makes FakeRecords.
 */
public class FakeDbBufferCursor implements JDbBufferCursor
{
	private JRecordModel model;
	/**
	 * Starts at -1, before any row; beforeFirst returns it there.
	 */
	private int position = -1;

	public FakeDbBufferCursor(JRecordModel model)
	{
		this.model = model;
	}

	public int size() throws DSException
	{
		return 0;
	}

	public boolean previous() throws DSException
	{
		return false;
	}

	public boolean next() throws DSException
	{
		return false;
	}

	public void beforeFirst() throws DSException
	{
		position = -1;
	}

	public boolean isBeforeFirst() throws DSException
	{
		return false;
	}

	public void afterLast() throws DSException
	{
		position = 0;
	}

	public boolean isAfterLast() throws DSException
	{
		return false;
	}

	public boolean first() throws DSException
	{
		return false;
	}

	public boolean isFirst() throws DSException
	{
		return false;
	}

	public boolean last() throws DSException
	{
		return false;
	}

	public boolean isLast() throws DSException
	{
		return false;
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
		// A row maps to itself, as there is no buffer to translate it through.
		return row;
	}

	public JRecordModel getRecordModel()
	{
		return model;
	}

	public JRecord createRecord() throws DSException
	{
		return new FakeRecord(this);
	}

	public void nextRecord(JRecord record) throws DSException
	{
		// Always fails, since no row ever exists to read into the record.
		throw new DSException("No current row");
	}

	public boolean isFastPass()
	{
		return false;
	}

	public boolean finished() throws DSException
	{
		return true;
	}

	public int getCurrentEnd()
	{
		return 0;
	}

	public void setID(int id)
	{
	}

	public int isNoRecord() throws SQLException, DSException
	{
		return 2;
	}

	public DataCacheInfo getDataCacheInfo()
	{
		// No cache info exists for a cursor without data.
		return null;
	}
}
