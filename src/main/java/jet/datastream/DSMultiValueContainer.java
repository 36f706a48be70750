/*
 * Keeps the values a multi-value control offers and the text shown for each, in two parallel
 * Vectors matched by index, and writes them in the header ahead of the children. add fills both
 * lists at once, while addValue and addText fill one each, so callers must call both to keep the
 * lists aligned. getRender hands this container, with the render type taken from the template's
 * mode, to RenderCreator.
 */
package jet.datastream;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.datastream.render.Render;
import jet.datastream.render.RenderCreator;
import jet.report.JRObjectTemplate;
import jet.report.mode.JetRptMode;

/**
 * The result of a multi-value container (type 262183): the values its fields gave, each with the
 * text shown for it (kept aligned by index), shown by the render its report object's mode chooses
 * (a list, a drop-down list ...), and the index of the form it belongs to (-1 for none). The
 * values, texts and form index are written before the children.
 */
public class DSMultiValueContainer extends DSContainer
{
	protected Vector values = new Vector();
	protected Vector texts = new Vector();
	protected int formIndex = -1;

	/** Adds a value that is shown as it is: the same string goes to the values and the texts. */
	public void add(String value)
	{
		values.addElement(value);
		texts.addElement(value);
	}

	public void addValue(String value)
	{
		values.addElement(value);
	}

	public void addText(String text)
	{
		texts.addElement(text);
	}

	public Vector getValues()
	{
		return values;
	}

	public Vector getTexts()
	{
		return texts;
	}

	public void setFormIndex(int formIndex)
	{
		this.formIndex = formIndex;
	}

	public int getFormIndex()
	{
		return formIndex;
	}

	/** The render type of the report object's current renderer; 8 (a list) without one. */
	public int getRenderType()
	{
		if (getTemplate() instanceof JRObjectTemplate) {
			JetRptMode mode = ((JRObjectTemplate)getTemplate()).getJetRptMode();
			if (mode != null && mode.getCurrentRender() != null)
				return mode.getCurrentRender().getRenderType();
		}
		return 8;
	}

	public Render getRender()
	{
		return RenderCreator.createConcreteRender(getRenderType(), this);
	}

	protected void readHeader(DataInput in, DSDataStreamable dsds) throws IOException, JRStopEngineException
	{
		// Both lists are replaced by new Vectors, read in the order writeHeader writes them.
		values = readStrings(in);
		texts = readStrings(in);
		formIndex = in.readInt();
	}

	private static Vector readStrings(DataInput in) throws IOException
	{
		int count = in.readInt();
		// A negative count cannot come from writeStrings, so it stops the read.
		if (count < 0)
			throw new IOException("Invalid count " + count);
		Vector v = new Vector(count);
		for (int i = 0; i < count; i++)
			v.addElement(in.readUTF());
		return v;
	}

	private static void writeStrings(DataOutput out, Vector v) throws IOException
	{
		out.writeInt(v.size());
		for (int i = 0; i < v.size(); i++)
			out.writeUTF(String.valueOf(v.elementAt(i)));
	}

	private static int stringsLength(Vector v)
	{
		int len = 4;
		for (int i = 0; i < v.size(); i++)
			len += 2 + UTFLength(String.valueOf(v.elementAt(i)));
		return len;
	}

	protected void writeHeader(DataOutput out) throws IOException
	{
		writeStrings(out, values);
		writeStrings(out, texts);
		out.writeInt(formIndex);
	}

	protected int headerLength()
	{
		// Each list costs 4 for its count plus, per entry, 2 and the encoded bytes: values and
		// texts of A and B give 10 + 10 + 4 = 24.
		return stringsLength(values) + stringsLength(texts) + 4;
	}

	public Object clone()
	{
		return dup(new DSMultiValueContainer());
	}

	public DSMultiValueContainer dup(DSMultiValueContainer target)
	{
		super.dup(target);
		// The copy shares both Vectors, so an add on either container shows in both.
		target.values = values;
		target.texts = texts;
		target.formIndex = formIndex;
		return target;
	}
}
