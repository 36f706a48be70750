/*
 * A cross-tab field result that adds its grid column and row to the other-field binary form, and
 * keeps its grid cell link only in memory.
 */
package jet.datastream;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import jet.JRStopEngineException;
import jet.report.JetRptCTDBField;

/**
 * A field of a cross tab result: a header or aggregate value (a DB field of the cross tab) or a
 * header text, with its column (xCoord) and row (yCoord) in the cross tab's grid and the grid
 * cell it belongs to.
 */
public class DSCTField extends DSOtherField
{
	public int xCoord;
	public int yCoord;
	/**
	 * Transient and not in the binary form, so a field read back has no grid cell until
	 * setParentGridInfo is called.
	 */
	protected transient CTGridInfo parentGridInfo;

	public boolean isDBField()
	{
		return getTemplate() instanceof JetRptCTDBField;
	}

	public CTGridInfo getParentGridInfo()
	{
		return parentGridInfo;
	}

	public void setParentGridInfo(CTGridInfo info)
	{
		parentGridInfo = info;
	}

	/**
	 * A copy of the field, at the same place in the grid and in the same grid cell.
	 */
	public DSCTField duplicate()
	{
		// The cast holds because dup returns the field it was given.
		return (DSCTField)dup(new DSCTField());
	}

	protected void readProperties(DataInput in, DSDataStreamable dsds) throws IOException, JRStopEngineException
	{
		super.readProperties(in, dsds);
		xCoord = in.readInt();
		yCoord = in.readInt();
	}

	protected void writeProperties(DataOutput out) throws IOException
	{
		super.writeProperties(out);
		out.writeInt(xCoord);
		out.writeInt(yCoord);
	}

	protected int propLength()
	{
		// Eight bytes: four each for xCoord and yCoord.
		return super.propLength() + 8;
	}

	public Object clone()
	{
		return duplicate();
	}

	public DSOtherField dup(DSOtherField field)
	{
		super.dup(field);
		// Only a DSCTField target receives the coordinates and the grid cell; any other
		// DSOtherField gets just the inherited part.
		if (field instanceof DSCTField)
		{
			((DSCTField)field).xCoord = xCoord;
			((DSCTField)field).yCoord = yCoord;
			((DSCTField)field).parentGridInfo = parentGridInfo;
		}
		return field;
	}
}
