/*
 * Keeps a paragraph's tab stops next to its container children, along with the data stream the
 * paragraph was read from. readProperties and writeProperties add to the container's binary form:
 * first an optional recID, then three arrays, each with its own length in front. propLength must
 * count exactly the bytes that writeProperties writes. dup copies the array references, so a clone
 * and its original share the same tab arrays.
 */
package jet.datastream;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import jet.JRStopEngineException;

/**
 * The result of a paragraph (type 262178): its lines of text and fields, and its tab stops
 * (positions in units, with the alignment and leader of each). Its record is the one the
 * communicator keeps under its tag (recID) when it does not inherit its parent's data.
 */
public class DSParagraph extends DSContainer
{
	/**
	 * Null means no record id; the stream then holds only a false flag for it.
	 */
	protected String recID;
	protected transient DSDataStreamable dataStream;

	/**
	 * Each array is written with its own length, so the binary form does not force the three
	 * arrays to be the same length.
	 */
	protected int[] stops = new int[0];
	protected int[] alignment = new int[0];
	protected int[] leaders = new int[0];

	public int[] getStops()
	{
		return stops;
	}

	public int[] getAlignment()
	{
		return alignment;
	}

	public int[] getLeaders()
	{
		return leaders;
	}

	/**
	 * Stores the given arrays themselves, not copies. None may be null, because writeProperties
	 * and propLength read each array's length.
	 */
	public void setTabs(int[] stops, int[] alignment, int[] leaders)
	{
		this.stops = stops;
		this.alignment = alignment;
		this.leaders = leaders;
	}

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
		// The stream is stored before anything is read, so it stays set even if reading fails
		// partway.
		dataStream = dsds;
		super.readProperties(in, dsds);
		// A boolean says whether a UTF string follows; this order must match writeProperties.
		recID = in.readBoolean() ? in.readUTF() : null;
		stops = readInts(in);
		alignment = readInts(in);
		leaders = readInts(in);
	}

	private static int[] readInts(DataInput in) throws IOException
	{
		// Reads a count, then that many ints. A negative count makes the array allocation throw
		// NegativeArraySizeException.
		int[] values = new int[in.readInt()];
		for (int i = 0; i < values.length; i++)
			values[i] = in.readInt();
		return values;
	}

	private static void writeInts(DataOutput out, int[] values) throws IOException
	{
		out.writeInt(values.length);
		for (int i = 0; i < values.length; i++)
			out.writeInt(values[i]);
	}

	protected void writeProperties(DataOutput out) throws IOException
	{
		super.writeProperties(out);
		out.writeBoolean(recID != null);
		if (recID != null)
			out.writeUTF(recID);
		writeInts(out, stops);
		writeInts(out, alignment);
		writeInts(out, leaders);
	}

	protected int propLength()
	{
		// Counts 1 flag byte, plus the 2-byte writeUTF length prefix and UTFLength bytes when
		// recID is set, plus 12 for the three array counts and 4 per element. Example: no recID
		// and two stops, each with an alignment and a leader, gives 1 + 12 + 4 * 6 = 37 bytes
		// beyond the container's.
		return super.propLength() + 1 + (recID == null ? 0 : 2 + UTFLength(recID))
			+ 12 + 4 * (stops.length + alignment.length + leaders.length);
	}

	public Object clone()
	{
		return dup(new DSParagraph());
	}

	public DSParagraph dup(DSParagraph target)
	{
		super.dup(target);
		target.recID = recID;
		target.dataStream = dataStream;
		// The arrays are shared, not copied, so changing an element in one object changes it in
		// the other.
		target.stops = stops;
		target.alignment = alignment;
		target.leaders = leaders;
		return target;
	}
}
