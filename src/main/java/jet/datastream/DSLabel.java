/*
 * Adds one text string to a field's stream form. The text is written with writeUTF after the
 * field's properties, and propLength counts it as a 2-byte length plus the encoded bytes.
 */
package jet.datastream;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import jet.JRStopEngineException;

/**
 * A result whose text is set by the engine rather than read from its template: the name of a map
 * area (type 265). The text is written after the field's own properties.
 */
public class DSLabel extends DSField
{
	protected String text = "";

	public void setText(String text)
	{
		// Null becomes the empty string, so writeUTF and UTFLength never see null.
		this.text = text == null ? "" : text;
	}

	public String getText()
	{
		return text;
	}

	protected void readProperties(DataInput dis, DSDataStreamable streamable) throws IOException, JRStopEngineException
	{
		super.readProperties(dis, streamable);
		text = dis.readUTF();
	}

	protected void writeProperties(DataOutput dos) throws IOException
	{
		super.writeProperties(dos);
		dos.writeUTF(text);
	}

	protected int propLength()
	{
		return super.propLength() + 2 + UTFLength(text);
	}

	public Object clone()
	{
		DSLabel label = new DSLabel();
		dup(label);
		label.text = text;
		return label;
	}
}
