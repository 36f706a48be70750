/*
 * Describes a table on a page: its size, its direction, its block count, its group tree and
 * parameter group, and which stream its records come from. The header stores subIdx, and
 * childStream turns it back into the transient stream while still handing the children the
 * parent's stream. getCells gathers the cells of every DSTableRow child, sorts them by grid
 * position and splits them into one list per grid row.
 */
package jet.datastream;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jet.JRStopEngineException;

/**
 * The result of a table (types 16385 and 262179) on a page: its rows (DSTableRow) and group
 * markers (DSGroup), the number of rows and columns it spans, whether it grows across rather than
 * down (horizontal), the data stream it reads its records from, its block count, the index of its
 * group tree and its parameter group. getCells gives its cells grid row by grid row.
 */
public class DSTableObject extends DSContainer
{
	protected int colCnt;
	protected int rowCnt;
	protected boolean horizontal;
	protected int totalBlockNum;
	protected int groupTreeIDX = -1;
	protected int parameterKey = -1;
	/**
	 * -1 until a stream is set or the header is read; it is kept in step with stream by setStream.
	 */
	protected int subIdx = -1;
	/**
	 * Transient: after a read it is restored by childStream from subIdx.
	 */
	protected transient DSDataStreamable stream;

	public int getColCnt()
	{
		return colCnt;
	}

	public void setColCnt(int count)
	{
		colCnt = count;
	}

	public int getRowCnt()
	{
		return rowCnt;
	}

	public void setRowCnt(int count)
	{
		rowCnt = count;
	}

	public boolean isHorizontal()
	{
		return horizontal;
	}

	public void setHorizontal(boolean horizontal)
	{
		this.horizontal = horizontal;
	}

	public int getTotalBlockNum()
	{
		return totalBlockNum;
	}

	public void setTotalBlockNum(int count)
	{
		totalBlockNum = count;
	}

	public int getGroupTreeIDX()
	{
		return groupTreeIDX;
	}

	public void setGroupTreeIDX(int index)
	{
		groupTreeIDX = index;
	}

	public int getParameterKey()
	{
		return parameterKey;
	}

	public void setParameterKey(int key)
	{
		parameterKey = key;
	}

	public DSDataStreamable getStream()
	{
		return stream;
	}

	public void setStream(DSDataStreamable stream)
	{
		this.stream = stream;
		// A null stream leaves subIdx as it was.
		if (stream != null)
			subIdx = stream.getSubIndex();
	}

	/**
	 * The index of the stream the table reads its records from.
	 */
	public int getSubIdx()
	{
		return subIdx;
	}

	/**
	 * The cells of all rows, one list per grid row (gridY) in order, each list in grid column
	 * (gridX) order.
	 */
	public List getCells()
	{
		List cells = new ArrayList();
		// Only DSTableRow children contribute, so group markers are skipped. Every child of a row
		// must be a DSTableCell, or the comparator's cast fails.
		for (int i = 0; i < children.size(); i++)
		{
			if (children.elementAt(i) instanceof DSTableRow)
				cells.addAll(((DSTableRow)children.elementAt(i)).getChildren());
		}
		// Sorts by gridY first, then gridX. Collections.sort is stable, so cells at the same grid
		// position keep their row order.
		Collections.sort(cells, new Comparator()
		{
			public int compare(Object a, Object b)
			{
				DSTableCell ca = (DSTableCell)a;
				DSTableCell cb = (DSTableCell)b;
				if (ca.getGridY() != cb.getGridY())
					return ca.getGridY() < cb.getGridY() ? -1 : 1;
				return ca.getGridX() < cb.getGridX() ? -1 : (ca.getGridX() == cb.getGridX() ? 0 : 1);
			}
		});
		List rows = new ArrayList();
		List row = null;
		// The row == null test starts the first row even if its gridY happens to be
		// Integer.MIN_VALUE.
		int y = Integer.MIN_VALUE;
		for (int i = 0; i < cells.size(); i++)
		{
			DSTableCell cell = (DSTableCell)cells.get(i);
			// A new list begins each time gridY changes. Example: cells at (gridX, gridY) (0,0),
			// (1,0), (0,1) give [[(0,0), (1,0)], [(0,1)]].
			if (row == null || cell.getGridY() != y)
			{
				row = new ArrayList();
				rows.add(row);
				y = cell.getGridY();
			}
			row.add(cell);
		}
		return rows;
	}

	protected void readHeader(DataInput in, DSDataStreamable dsds) throws IOException, JRStopEngineException
	{
		colCnt = in.readInt();
		rowCnt = in.readInt();
		horizontal = in.readBoolean();
		totalBlockNum = in.readInt();
		groupTreeIDX = in.readInt();
		parameterKey = in.readInt();
		subIdx = in.readInt();
	}

	protected void writeHeader(DataOutput out) throws IOException
	{
		out.writeInt(colCnt);
		out.writeInt(rowCnt);
		out.writeBoolean(horizontal);
		out.writeInt(totalBlockNum);
		out.writeInt(groupTreeIDX);
		out.writeInt(parameterKey);
		out.writeInt(subIdx);
	}

	protected int headerLength()
	{
		// Six ints (24 bytes) and one boolean.
		return 6 * 4 + 1;
	}

	/**
	 * The table's objects belong to the report it is placed in; its records to its own stream,
	 * which the rows find through getStream.
	 */
	protected DSDataStreamable childStream(DSDataStreamable dsds) throws JRStopEngineException
	{
		// As a side effect, resolves the records' stream from subIdx, using the parent's stream
		// when the index is missing or the same. The children are still read with the parent's
		// stream.
		stream = subIdx < 0 || subIdx == dsds.getSubIndex() ? dsds : dsds.getCommunicator().getDataStream(subIdx);
		return dsds;
	}

	public Object clone()
	{
		return dup(new DSTableObject());
	}

	public DSTableObject dup(DSTableObject target)
	{
		super.dup(target);
		target.colCnt = colCnt;
		target.rowCnt = rowCnt;
		target.horizontal = horizontal;
		target.totalBlockNum = totalBlockNum;
		target.groupTreeIDX = groupTreeIDX;
		target.parameterKey = parameterKey;
		target.subIdx = subIdx;
		// The clone shares the same stream object.
		target.stream = stream;
		return target;
	}
}
