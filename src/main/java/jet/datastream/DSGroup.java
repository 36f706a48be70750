/*
 * Marks where a group starts or ends in a result stream and fetches that group's record on demand.
 * getSynRecord builds the record from the buffer of the owning stream, found by its sub-index. It
 * caches that record until setRecordIndex changes the index. The stream reference is transient:
 * readProperties sets it from the stream being read, and setDataStream sets it otherwise.
 */
package jet.datastream;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import jet.JRStopEngineException;
import jet.connect.Record;
import jet.dataengine.api.dbbuffer.JDbBufferCursor;
import jet.dataengine.api.dbbuffer.JRecord;

/**
 * A group marker among a page's or table's results: flag -1 where a group begins, 1 where it ends.
 * It names the group-by column, carries the group value as its anchor and, for a group with a
 * special function, that function's name (beginSpecialFInfo); its binary form keeps the anchor
 * too. Its record is the group's record at recordIndex in its data stream's buffer.
 */
public class DSGroup extends JRVisiableResult
{
	protected int groupFlag;
	protected String name;
	protected String beginSpecialFInfo;
	/**
	 * -1 means no record, and getSynRecord then returns null.
	 */
	protected int recordIndex = -1;
	protected transient DSDataStreamable dataStream;
	protected transient JRecord synRecord;

	public int getFlag()
	{
		return groupFlag;
	}

	public void setFlag(int flag)
	{
		groupFlag = flag;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getBeginSpecialFInfo()
	{
		return beginSpecialFInfo;
	}

	public void setBeginSpecialFInfo(String info)
	{
		beginSpecialFInfo = info;
	}

	public void setDataStream(DSDataStreamable dataStream)
	{
		this.dataStream = dataStream;
	}

	public DSDataStreamable getDataStream()
	{
		return dataStream;
	}

	public void setRecordIndex(int index)
	{
		recordIndex = index;
		// Drops the cached record so the next getSynRecord repositions on the new index.
		synRecord = null;
	}

	public int getRecordIndex()
	{
		return recordIndex;
	}

	protected Record getSynRecord()
	{
		// Without a stream, or with a negative index, no lookup is tried. If the lookup throws,
		// null is kept and the next call tries again.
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
				synRecord = null;
			}
		}
		return synRecord;
	}

	public JRecord getCalculateRecord()
	{
		return (JRecord)getSynRecord();
	}

	protected void readProperties(DataInput in, DSDataStreamable dsds) throws IOException, JRStopEngineException
	{
		// Kept before reading on so this group can reach its buffer later; the stream is not part
		// of the binary form.
		dataStream = dsds;
		super.readProperties(in, dsds);
		groupFlag = in.readInt();
		recordIndex = in.readInt();
		name = in.readBoolean() ? in.readUTF() : null;
		beginSpecialFInfo = in.readBoolean() ? in.readUTF() : null;
		anchor = in.readBoolean() ? in.readUTF() : null;
	}

	protected void writeProperties(DataOutput out) throws IOException
	{
		super.writeProperties(out);
		out.writeInt(groupFlag);
		out.writeInt(recordIndex);
		out.writeBoolean(name != null);
		if (name != null)
			out.writeUTF(name);
		out.writeBoolean(beginSpecialFInfo != null);
		if (beginSpecialFInfo != null)
			out.writeUTF(beginSpecialFInfo);
		out.writeBoolean(anchor != null);
		if (anchor != null)
			out.writeUTF(anchor);
	}

	protected int propLength()
	{
		// 8 is groupFlag and recordIndex. Each string adds a 1-byte flag and, when present,
		// writeUTF's 2-byte length plus its encoded bytes, e.g. 1 + 2 + 6 = 9 for the name Region.
		return super.propLength() + 8
			+ 1 + (name == null ? 0 : 2 + UTFLength(name))
			+ 1 + (beginSpecialFInfo == null ? 0 : 2 + UTFLength(beginSpecialFInfo))
			+ 1 + (anchor == null ? 0 : 2 + UTFLength(anchor));
	}

	public Object clone()
	{
		return dup(new DSGroup());
	}

	public DSGroup dup(DSGroup target)
	{
		super.dup(target);
		target.groupFlag = groupFlag;
		target.name = name;
		target.beginSpecialFInfo = beginSpecialFInfo;
		target.recordIndex = recordIndex;
		target.dataStream = dataStream;
		// The copy shares the cached record and the stream.
		target.synRecord = synRecord;
		return target;
	}
}
