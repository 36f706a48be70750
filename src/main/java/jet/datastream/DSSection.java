/*
 * Ties a section's laid-out objects to one record in a data stream's buffer. Only recordIndex and
 * groupLevel are added to the container's binary form. The record, the calculation record and the
 * action values are transient. A section built by the engine gets its record through setSynRecord.
 * A section read back gets its record lazily: getSynRecord opens a cursor on the communicator's
 * buffer for the stream's sub index and positions it at recordIndex. getAvailableValues turns that
 * record into one equals-condition per named column.
 */
package jet.datastream;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import guitools.toolkit.Unit;
import jet.JRStopEngineException;
import jet.connect.DbColDesc;
import jet.connect.Record;
import jet.dataengine.api.dbbuffer.JDbBufferCursor;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.util.DbValueComparer;

/**
 * The result of one section (page header, detail, group header ...) for one record: its objects,
 * the data stream it belongs to and the index of its record in that stream's buffer. The engine
 * hands the record to the section while it lays it out; a section read back from a stream finds
 * its record again in the communicator's buffer by that index. groupLevel and groupValue name the
 * group a group section stands for.
 */
public class DSSection extends DSContainer
{
	/**
	 * -1 means no record, and getSynRecord then does no lookup.
	 */
	public int recordIndex = -1;
	public int groupLevel;
	/**
	 * Not written to the stream, so a section read back has null here. dup does copy it.
	 */
	public Object groupValue;

	protected transient DSDataStreamable dataStream;
	protected transient JRecord synRecord;
	protected transient JRecord calculateRecord;
	protected transient List availableValues;

	public DSDataStreamable getDataStream()
	{
		return dataStream;
	}

	public void setDataStream(DSDataStreamable dataStream)
	{
		this.dataStream = dataStream;
	}

	public int getRecordIndex()
	{
		return recordIndex;
	}

	public void setRecordIndex(int index)
	{
		recordIndex = index;
	}

	public void setSynRecord(JRecord record)
	{
		synRecord = record;
	}

	/**
	 * The record the section was laid out with; for a section read back from a stream, the
	 * buffered record at its index, or null when the buffer has none.
	 */
	protected Record getSynRecord()
	{
		// The lookup runs only when no record is held yet, a stream is known and recordIndex is
		// not negative. A record that is found is cached for later calls.
		if (synRecord == null && dataStream != null && recordIndex >= 0)
		{
			try
			{
				JDbBufferCursor cursor = dataStream.getCommunicator().getDbBuffer(dataStream.getSubIndex());
				if (cursor != null)
				{
					JRecord record = cursor.createRecord();
					// Positions a new record on the buffered row at recordIndex and loads its
					// values before keeping it.
					record.setPosition(recordIndex);
					record.refresh(false);
					synRecord = record;
				}
			}
			catch (Exception e)
			{
				// Any failure leaves the record unset, so the next call tries the lookup again.
				synRecord = null;
			}
		}
		return synRecord;
	}

	public JRecord getRecord()
	{
		return (JRecord)getSynRecord();
	}

	public void setCalculateRecord(JRecord record)
	{
		calculateRecord = record;
	}

	/**
	 * The record that the section's formulas were calculated on; the section's own record when
	 * none was set apart.
	 */
	public JRecord getCalculateRecord()
	{
		// A calculation record set apart takes precedence. Otherwise formulas see the same record
		// as the section.
		return calculateRecord != null ? calculateRecord : (JRecord)getSynRecord();
	}

	/**
	 * The values an action on this section passes on: those set for it, else each column of its
	 * record as a condition column = value.
	 */
	public List getAvailableValues()
	{
		// Values set explicitly are returned as they are. Otherwise a new list is built from the
		// record on every call.
		if (availableValues != null)
			return availableValues;
		return valuesOf((JRecord)getSynRecord());
	}

	static List valuesOf(JRecord record)
	{
		// Returns null, not an empty list, when there is no record or the record has no model.
		if (record == null || record.getRecordModel() == null)
			return null;
		DbColDesc[] cols = record.getRecordModel().getColDescs();
		List values = new ArrayList(cols.length);
		for (int i = 0; i < cols.length; i++)
		{
			// a grouped record's leading column marks the group and has no name: no condition
			if (cols[i].getColName() == null)
				continue;
			// Each comparer keeps the column's own index for its cell, so skipped columns do not
			// shift the values. Example: columns (unnamed, "ID", "NAME") with cells (g, 5, "x")
			// give ID = 5 and NAME = "x".
			DbValueComparer comparer = new DbValueComparer();
			comparer.columnName = cols[i].getColName();
			comparer.operator = DbValueComparer.EQUALS;
			comparer.value = record.getCell(i);
			values.add(comparer);
		}
		return values;
	}

	public void setAvailableValues(List values)
	{
		availableValues = values;
	}

	public int getResolution()
	{
		// Uses the communicator's resolution when there is one; otherwise it falls back to Unit's
		// resolution.
		if (dataStream != null && dataStream.getCommunicator() != null)
			return dataStream.getCommunicator().getResolution();
		return Unit.getResolution();
	}

	protected void readProperties(DataInput in, DSDataStreamable dsds) throws IOException, JRStopEngineException
	{
		// The stream is stored first, so getSynRecord can use it even if reading the rest fails.
		dataStream = dsds;
		super.readProperties(in, dsds);
		recordIndex = in.readInt();
		groupLevel = in.readInt();
	}

	protected void writeProperties(DataOutput out) throws IOException
	{
		super.writeProperties(out);
		out.writeInt(recordIndex);
		out.writeInt(groupLevel);
	}

	protected int propLength()
	{
		// 8 bytes: the two ints written after the container's properties.
		return super.propLength() + 8;
	}

	public Object clone()
	{
		return dup(new DSSection());
	}

	public DSSection dup(DSSection target)
	{
		super.dup(target);
		target.recordIndex = recordIndex;
		target.groupLevel = groupLevel;
		target.groupValue = groupValue;
		target.dataStream = dataStream;
		// Records and the values list are shared between original and clone, not copied.
		target.synRecord = synRecord;
		target.calculateRecord = calculateRecord;
		target.availableValues = availableValues;
		return target;
	}
}
