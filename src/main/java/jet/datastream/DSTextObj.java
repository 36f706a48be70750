/*
 * Holds a text object's paragraph formats in a list whose positions are the numbers its children
 * use, and writes them as the result's header ahead of its children. readHeader rebuilds the list
 * from the stream and writeHeader writes it in the same order. headerLength must count exactly the
 * bytes writeHeader produces.
 */
package jet.datastream;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.util.HashVector;

/**
 * The result of a text object (type 36): the fields, pictures and texts laid out in it, and the
 * paragraph formats its children refer to by number (each a table of property name to value).
 * The formats are written before the children: their count, then for each its entry count and
 * each entry's name and value as text.
 */
public class DSTextObj extends DSContainer
{
	protected Vector paraFormats = new Vector();

	/**
	 * The paragraph format with the given number, or null when there is none.
	 */
	public HashVector getParaFormat(int index)
	{
		// An out-of-range number, negative included, gives null rather than an exception.
		if (index < 0 || index >= paraFormats.size())
			return null;
		return (HashVector)paraFormats.elementAt(index);
	}

	/**
	 * Adds a paragraph format and gives back its number.
	 */
	public int addParaFormat(HashVector format)
	{
		paraFormats.addElement(format);
		// Formats are only ever appended, so a number once given keeps pointing at the same
		// format.
		return paraFormats.size() - 1;
	}

	protected void readHeader(DataInput in, DSDataStreamable dsds) throws IOException, JRStopEngineException
	{
		int count = in.readInt();
		// A negative count is rejected before it can size the Vector, whose constructor would
		// otherwise throw.
		if (count < 0)
			throw new IOException("Invalid count " + count);
		paraFormats = new Vector(count);
		for (int i = 0; i < count; i++) {
			int size = in.readInt();
			if (size < 0)
				throw new IOException("Invalid count " + size);
			HashVector format = new HashVector(size);
			for (int j = 0; j < size; j++) {
				String key = in.readUTF();
				format.put(key, in.readUTF());
			}
			paraFormats.addElement(format);
		}
	}

	protected void writeHeader(DataOutput out) throws IOException
	{
		out.writeInt(paraFormats.size());
		for (int i = 0; i < paraFormats.size(); i++) {
			HashVector format = (HashVector)paraFormats.elementAt(i);
			out.writeInt(format.size());
			for (Enumeration e = format.keys(); e.hasMoreElements();) {
				Object key = e.nextElement();
				// String.valueOf writes a null value as the text "null", which reads back as that
				// text, not as null.
				out.writeUTF(String.valueOf(key));
				out.writeUTF(String.valueOf(format.get(key)));
			}
		}
	}

	protected int headerLength()
	{
		int len = 4;
		for (int i = 0; i < paraFormats.size(); i++) {
			HashVector format = (HashVector)paraFormats.elementAt(i);
			len += 4;
			for (Enumeration e = format.keys(); e.hasMoreElements();) {
				Object key = e.nextElement();
				// Each entry adds 4 for the two-byte length writeUTF puts before the key and
				// before the value. One format with one entry gives 4 + 4 + (4 + key bytes + value
				// bytes).
				len += 4 + UTFLength(String.valueOf(key)) + UTFLength(String.valueOf(format.get(key)));
			}
		}
		return len;
	}

	public Object clone()
	{
		return dup(new DSTextObj());
	}

	public DSTextObj dup(DSTextObj target)
	{
		super.dup(target);
		// The copy shares the same Vector, so a format added to either shows in both.
		target.paraFormats = paraFormats;
		return target;
	}
}
