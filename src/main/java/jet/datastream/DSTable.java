/*
 * Adds two attach indexes after the table object's header, which makes the header 8 bytes longer;
 * the reading, writing and copying code all keep that same order.
 */
package jet.datastream;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import jet.JRStopEngineException;

/**
 * The result of a columned table (type 16385), a kind of table result: its columns (DSColumn),
 * and the indexes of the sections its top and bottom are attached to in the page (-1 for none).
 */
public class DSTable extends DSTableObject
{
	/**
	 * -1 means the edge is not attached to any section.
	 */
	protected int topAttachIndex = -1;
	protected int bottomAttachIndex = -1;

	public int getTopAttachIndex()
	{
		return topAttachIndex;
	}

	public void setTopAttachIndex(int index)
	{
		topAttachIndex = index;
	}

	public int getBottomAttachIndex()
	{
		return bottomAttachIndex;
	}

	public void setBottomAttachIndex(int index)
	{
		bottomAttachIndex = index;
	}

	protected void readHeader(DataInput in, DSDataStreamable dsds) throws IOException, JRStopEngineException
	{
		// The table object's header comes first, then the two indexes in the order writeHeader
		// writes them.
		super.readHeader(in, dsds);
		topAttachIndex = in.readInt();
		bottomAttachIndex = in.readInt();
	}

	protected void writeHeader(DataOutput out) throws IOException
	{
		super.writeHeader(out);
		out.writeInt(topAttachIndex);
		out.writeInt(bottomAttachIndex);
	}

	protected int headerLength()
	{
		return super.headerLength() + 8;
	}

	public Object clone()
	{
		return dup(new DSTable());
	}

	public DSTable dup(DSTable target)
	{
		super.dup(target);
		target.topAttachIndex = topAttachIndex;
		target.bottomAttachIndex = bottomAttachIndex;
		return target;
	}
}
