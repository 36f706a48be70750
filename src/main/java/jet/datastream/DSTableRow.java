/*
 * Holds a table row's group level and record index, writes them as its two-int header, and reads
 * the row's record back on demand from the parent table's stream buffer. getSynRecord is the one
 * path to the record. getRecord, getCalculateRecord and getAvailableValues all go through it and
 * share its cached result, which setRecordIndex drops.
 */
package jet.datastream;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.List;

import jet.JRStopEngineException;
import jet.connect.Record;
import jet.dataengine.api.dbbuffer.JDbBufferCursor;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.report.table.JetRptTableHeader;

/**
 * One row of a table result (types with bit 0x1000000): its cells, its group level, and the index
 * of its record in the table's stream, from which its record is read again when asked for.
 */
public class DSTableRow extends DSContainer
{
	protected int groupLevel;
	/**
	 * -1 means the row has no record, and getSynRecord then never looks one up.
	 */
	protected int recordIndex = -1;
	/**
	 * The cached record. It is transient, so Java serialization leaves it out and getSynRecord
	 * builds it again when it is next asked for.
	 */
	protected transient JRecord synRecord;

	public void setGroupLevel(int level)
	{
		groupLevel = level;
	}

	public int getGroupLevel()
	{
		return groupLevel;
	}

	public void setRecordIndex(int index)
	{
		recordIndex = index;
		// Drops the cached record so the next lookup reads the row at the new index.
		synRecord = null;
	}

	public int getRecordIndex()
	{
		return recordIndex;
	}

	/**
	 * The stream of the table the row belongs to.
	 */
	public DSDataStreamable getDataStream()
	{
		return getParent() instanceof DSTableObject ? ((DSTableObject)getParent()).getStream() : null;
	}

	public boolean isTableHeader()
	{
		return getTemplate() instanceof JetRptTableHeader;
	}

	protected Record getSynRecord()
	{
		DSDataStreamable dataStream = getDataStream();
		// Looks the record up only while none is cached. A row whose parent is not a
		// DSTableObject, or whose index is negative, gives null.
		if (synRecord == null && dataStream != null && recordIndex >= 0)
		{
			try
			{
				JDbBufferCursor cursor = dataStream.getCommunicator().getDbBuffer(dataStream.getSubIndex());
				if (cursor != null)
				{
					JRecord record = cursor.createRecord();
					record.setPosition(recordIndex);
					record.refresh(false);
					synRecord = record;
				}
			}
			catch (Exception e)
			{
				// Any failure leaves the cache empty, so the next call tries again.
				synRecord = null;
			}
		}
		return synRecord;
	}

	public JRecord getRecord()
	{
		return (JRecord)getSynRecord();
	}

	public JRecord getCalculateRecord()
	{
		return (JRecord)getSynRecord();
	}

	/**
	 * Each column of the row's record as a condition column = value.
	 */
	public List getAvailableValues()
	{
		return DSSection.valuesOf((JRecord)getSynRecord());
	}

	protected void readHeader(DataInput in, DSDataStreamable dsds) throws IOException, JRStopEngineException
	{
		groupLevel = in.readInt();
		recordIndex = in.readInt();
	}

	protected void writeHeader(DataOutput out) throws IOException
	{
		out.writeInt(groupLevel);
		out.writeInt(recordIndex);
	}

	protected int headerLength()
	{
		// Must match writeHeader, which writes two ints of four bytes each.
		return 8;
	}

	public Object clone()
	{
		return dup(new DSTableRow());
	}

	public DSTableRow dup(DSTableRow target)
	{
		super.dup(target);
		target.groupLevel = groupLevel;
		target.recordIndex = recordIndex;
		// The copy shares the cached record object rather than reading its own.
		target.synRecord = synRecord;
		return target;
	}
}
