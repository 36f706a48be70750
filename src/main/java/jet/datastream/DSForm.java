/*
 * The form's number is its whole header, one int, so headerLength is 4. clone passes the number
 * through the constructor before dup fills in the rest.
 */
package jet.datastream;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import jet.JRStopEngineException;

/**
 * The result of a form (type 1048577): the objects laid out in it, and its number among the forms
 * of a run, which the fields and value containers of the form carry as their form index.
 */
public class DSForm extends DSContainer
{
	private int index;

	public DSForm()
	{
	}

	public DSForm(int index)
	{
		this.index = index;
	}

	public int getIndex()
	{
		return index;
	}

	protected void readHeader(DataInput in, DSDataStreamable dsds) throws IOException, JRStopEngineException
	{
		index = in.readInt();
	}

	protected void writeHeader(DataOutput out) throws IOException
	{
		out.writeInt(index);
	}

	protected int headerLength()
	{
		return 4;
	}

	public Object clone()
	{
		DSForm form = new DSForm(index);
		dup(form);
		return form;
	}
}
