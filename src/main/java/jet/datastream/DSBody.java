/*
 * A body result that knows its data stream and the record it was laid out with, and writes only
 * recID to the binary stream.
 */
package jet.datastream;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import jet.JRStopEngineException;
import jet.connect.Record;

/**
 * The result of a report body (type 262177) placed in a page: its objects, the data stream it
 * belongs to, and the tag under which the communicator keeps the record it was laid out with
 * (recID). The engine hands the record to the body while laying it out.
 */
public class DSBody extends DSContainer
{
	protected String recID;
	/**
	 * The stream and record are transient and not written. A body read back gets its stream from
	 * readProperties and has no record until setSynRecord is called.
	 */
	protected transient DSDataStreamable dataStream;
	protected transient Record synRecord;

	public DSDataStreamable getDataStream()
	{
		return dataStream;
	}

	public void setDataStream(DSDataStreamable dataStream)
	{
		this.dataStream = dataStream;
	}

	public String getRecID()
	{
		return recID;
	}

	public void setRecID(String recID)
	{
		this.recID = recID;
	}

	public void setSynRecord(Record record)
	{
		synRecord = record;
	}

	protected Record getSynRecord()
	{
		return synRecord;
	}

	protected void readProperties(DataInput in, DSDataStreamable dsds) throws IOException, JRStopEngineException
	{
		// Set before super.readProperties, which reads the children, so the body already has its
		// stream while they are read.
		dataStream = dsds;
		super.readProperties(in, dsds);
		recID = in.readBoolean() ? in.readUTF() : null;
	}

	protected void writeProperties(DataOutput out) throws IOException
	{
		super.writeProperties(out);
		out.writeBoolean(recID != null);
		if (recID != null)
			out.writeUTF(recID);
	}

	protected int propLength()
	{
		// One flag byte, and for a tag its two-byte length plus its UTF bytes.
		return super.propLength() + 1 + (recID == null ? 0 : 2 + UTFLength(recID));
	}

	public Object clone()
	{
		return dup(new DSBody());
	}

	public DSBody dup(DSBody target)
	{
		super.dup(target);
		target.recID = recID;
		// The copy shares the same stream and record objects.
		target.dataStream = dataStream;
		target.synRecord = synRecord;
		return target;
	}
}
