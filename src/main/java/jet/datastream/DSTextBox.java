/*
 * Records the tag under which a text box's record is kept and the stream the box was read from. On
 * write the tag follows the container's properties as a flag byte and, when present, UTF text.
 * Reading restores both fields, writing and propLength cover only the tag, and dup copies both
 * onto the target.
 */
package jet.datastream;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import jet.JRStopEngineException;

/**
 * The result of a text box (type 262181): the paragraphs laid out in it. Its record is the one the
 * communicator keeps under its tag (recID) when it does not inherit its parent's data.
 */
public class DSTextBox extends DSContainer
{
	protected String recID;
	protected transient DSDataStreamable dataStream;

	public String getRecID()
	{
		return recID;
	}

	public void setRecID(String recID)
	{
		this.recID = recID;
	}

	public DSDataStreamable getDataStream()
	{
		return dataStream;
	}

	public void setDataStream(DSDataStreamable dataStream)
	{
		this.dataStream = dataStream;
	}

	protected void readProperties(DataInput in, DSDataStreamable dsds) throws IOException, JRStopEngineException
	{
		// Taken from the reader before the superclass reads, so it is in place whatever that read
		// does.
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
		// Matches writeProperties: 1 flag byte, plus 2 and the tag's UTF bytes only when a tag is
		// set.
		return super.propLength() + 1 + (recID == null ? 0 : 2 + UTFLength(recID));
	}

	public Object clone()
	{
		return dup(new DSTextBox());
	}

	public DSTextBox dup(DSTextBox target)
	{
		super.dup(target);
		target.recID = recID;
		target.dataStream = dataStream;
		return target;
	}
}
