/*
 * Holds a cross tab's layout gaps, row depth and cell grid, and moves them to and from the binary
 * stream. The four ints form the header, and the grid follows the container's own properties. Each
 * cell refers to its fields by their position in children, so the fields must be among the
 * children both when writing and when reading back. colHeaderVector and groupList are transient
 * and never written, and clone shares every reference with the copy.
 */
package jet.datastream;

import java.awt.Color;
import java.awt.Rectangle;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

import jet.JRStopEngineException;

/**
 * The result of a cross tab (type 34), or of the part of it on one page: its fields, the gaps
 * around each field (xGap, yGap) and between blocks, and its grid (gridInfos, a Vector of rows,
 * each a Vector of CTGridInfo cells with the fields they show). The binary form keeps the grid after
 * the fields, row by row with each row's cell count, each grid cell naming its fields by their
 * index among the cross tab's children.
 */
public class DSCrossTab extends DSContainer
{
	protected int xGap;
	protected int yGap;
	protected int blockGap;
	protected int rowDepth;
	protected Vector gridInfos;
	protected transient Vector colHeaderVector;
	protected transient ArrayList groupList;

	public void setXGap(int gap)
	{
		xGap = gap;
	}

	public void setYGap(int gap)
	{
		yGap = gap;
	}

	public int getHGap()
	{
		return xGap;
	}

	public int getVGap()
	{
		return yGap;
	}

	public int getBlockGap()
	{
		return blockGap;
	}

	public void setBlockGap(int gap)
	{
		blockGap = gap;
	}

	public int getRowDepth()
	{
		return rowDepth;
	}

	public void setRowDepth(int depth)
	{
		rowDepth = depth;
	}

	public Vector getGridInfos()
	{
		return gridInfos;
	}

	public void setGridInfos(Vector infos)
	{
		gridInfos = infos;
	}

	public Vector getColHeaderVector()
	{
		return colHeaderVector;
	}

	public void setColHeaderVector(Vector headers)
	{
		colHeaderVector = headers;
	}

	public ArrayList getGroupList()
	{
		return groupList;
	}

	public void setGroupList(ArrayList groups)
	{
		groupList = groups;
	}

	protected void readHeader(DataInput in, DSDataStreamable dsds) throws IOException, JRStopEngineException
	{
		// Read in the order writeHeader writes them; headerLength's 16 is these four 4-byte ints.
		xGap = in.readInt();
		yGap = in.readInt();
		blockGap = in.readInt();
		rowDepth = in.readInt();
	}

	protected void writeHeader(DataOutput out) throws IOException
	{
		out.writeInt(xGap);
		out.writeInt(yGap);
		out.writeInt(blockGap);
		out.writeInt(rowDepth);
	}

	protected int headerLength()
	{
		return 16;
	}

	protected void readProperties(DataInput in, DSDataStreamable dsds) throws IOException, JRStopEngineException
	{
		super.readProperties(in, dsds);
		// A count of -1 marks a null grid, as writeProperties writes it; 0 gives an empty Vector,
		// not null.
		int count = in.readInt();
		gridInfos = count < 0 ? null : new Vector(count);
		for (int i = 0; i < count; i++)
		{
			Vector row = new Vector();
			gridInfos.addElement(row);
			// Each row starts with its own cell count, so rows may have different lengths.
			for (int k = in.readInt(); k > 0; k--)
			{
				CTGridInfo info = new CTGridInfo();
				info.type = in.readInt();
				info.xCoord = in.readInt();
				info.yCoord = in.readInt();
				info.setRowSpan(in.readInt());
				info.setColSpan(in.readInt());
				info.setEmptyAggGrid(in.readBoolean());
				// Each optional part follows a boolean presence flag; a missing one leaves that
				// CTGridInfo field at its default.
				if (in.readBoolean())
					info.bgRect = new Rectangle(in.readInt(), in.readInt(), in.readInt(), in.readInt());
				if (in.readBoolean())
					info.fillColor = new Color(in.readInt(), true);
				int fields = in.readInt();
				for (int j = 0; j < fields; j++)
				{
					// Indexes outside children, or pointing at a child that is not a DSCTField,
					// are skipped. So a field written as -1, because indexOf did not find it among
					// the children, reads back as absent rather than failing.
					int index = in.readInt();
					if (index >= 0 && index < children.size() && children.elementAt(index) instanceof DSCTField)
						info.add((DSCTField)children.elementAt(index));
				}
				row.addElement(info);
			}
		}
	}

	protected void writeProperties(DataOutput out) throws IOException
	{
		super.writeProperties(out);
		out.writeInt(gridInfos == null ? -1 : gridInfos.size());
		for (int i = 0; gridInfos != null && i < gridInfos.size(); i++)
		{
			Vector row = (Vector)gridInfos.elementAt(i);
			out.writeInt(row.size());
			for (int k = 0; k < row.size(); k++)
			{
				CTGridInfo info = (CTGridInfo)row.elementAt(k);
				out.writeInt(info.type);
				out.writeInt(info.xCoord);
				out.writeInt(info.yCoord);
				out.writeInt(info.getRowSpan());
				out.writeInt(info.getColSpan());
				out.writeBoolean(info.isEmptyAggGrid());
				out.writeBoolean(info.bgRect != null);
				if (info.bgRect != null)
				{
					out.writeInt(info.bgRect.x);
					out.writeInt(info.bgRect.y);
					out.writeInt(info.bgRect.width);
					out.writeInt(info.bgRect.height);
				}
				out.writeBoolean(info.fillColor != null);
				if (info.fillColor != null)
					out.writeInt(info.fillColor.getRGB());
				Vector fields = info.getChildren();
				out.writeInt(fields.size());
				for (int j = 0; j < fields.size(); j++)
					out.writeInt(children.indexOf(fields.elementAt(j)));
			}
		}
	}

	protected int propLength()
	{
		// Must count exactly the bytes writeProperties writes: 4 for the row count even for a null
		// grid, then 4 per row, and per cell 20 for five ints, three flag bytes, the optional 16
		// and 4, and 4 plus 4 per field. A row with one cell, no rectangle or colour and two
		// fields adds 4 + 35 = 39.
		int length = super.propLength() + 4;
		for (int i = 0; gridInfos != null && i < gridInfos.size(); i++)
		{
			Vector row = (Vector)gridInfos.elementAt(i);
			length += 4;
			for (int k = 0; k < row.size(); k++)
			{
				CTGridInfo info = (CTGridInfo)row.elementAt(k);
				length += 5 * 4 + 1 + 1 + (info.bgRect == null ? 0 : 16) + 1 + (info.fillColor == null ? 0 : 4)
					+ 4 + 4 * info.getChildren().size();
			}
		}
		return length;
	}

	public Object clone()
	{
		return dup(new DSCrossTab());
	}

	public DSCrossTab dup(DSCrossTab target)
	{
		super.dup(target);
		target.xGap = xGap;
		target.yGap = yGap;
		target.blockGap = blockGap;
		target.rowDepth = rowDepth;
		// The copy shares gridInfos and its cells, so a change to the grid shows in both.
		target.gridInfos = gridInfos;
		target.colHeaderVector = colHeaderVector;
		target.groupList = groupList;
		return target;
	}
}
