/*
 * Holds one table cell's grid position, column span and optional table-of-contents anchor in front
 * of its container children. readHeader, writeHeader and headerLength must match: three ints, a
 * flag, then the anchor string only when the flag is true.
 */
package jet.datastream;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import jet.JRStopEngineException;

/**
 * One cell of a table row: the objects laid out in it, its place in the table's grid (gridX,
 * gridY), the number of visible columns it spans, and the anchor of the table-of-contents entry
 * that points at it, if any.
 */
public class DSTableCell extends DSContainer
{
	protected int gridX;
	protected int gridY;
	/**
	 * Starts at 1, so a new cell spans one column.
	 */
	protected int colSpan = 1;
	protected String tocAnchor;

	/**
	 * The anchor name of the table-of-contents entry of the given number.
	 */
	public static String getTocAnchor(int index)
	{
		// Example: index 7 gives "TableCell7".
		return "TableCell" + index;
	}

	public int getGridX()
	{
		return gridX;
	}

	public void setGridX(int x)
	{
		gridX = x;
	}

	public int getGridY()
	{
		return gridY;
	}

	public void setGridY(int y)
	{
		gridY = y;
	}

	public int getColSpan()
	{
		return colSpan;
	}

	public void setColSpan(int span)
	{
		colSpan = span;
	}

	public String getTocAnchor()
	{
		return tocAnchor;
	}

	public void setTocAnchor(String anchor)
	{
		tocAnchor = anchor;
	}

	protected void readHeader(DataInput in, DSDataStreamable dsds) throws IOException, JRStopEngineException
	{
		gridX = in.readInt();
		gridY = in.readInt();
		colSpan = in.readInt();
		// The flag tells whether an anchor string follows. A false flag reads back as a null
		// anchor.
		tocAnchor = in.readBoolean() ? in.readUTF() : null;
	}

	protected void writeHeader(DataOutput out) throws IOException
	{
		out.writeInt(gridX);
		out.writeInt(gridY);
		out.writeInt(colSpan);
		out.writeBoolean(tocAnchor != null);
		if (tocAnchor != null)
			out.writeUTF(tocAnchor);
	}

	protected int headerLength()
	{
		// 12 bytes for gridX, gridY and colSpan, 1 for the flag, and 2 + UTFLength for the anchor
		// when present.
		return 12 + 1 + (tocAnchor == null ? 0 : 2 + UTFLength(tocAnchor));
	}

	public Object clone()
	{
		return dup(new DSTableCell());
	}

	public DSTableCell dup(DSTableCell target)
	{
		super.dup(target);
		target.gridX = gridX;
		target.gridY = gridY;
		target.colSpan = colSpan;
		target.tocAnchor = tocAnchor;
		return target;
	}
}
