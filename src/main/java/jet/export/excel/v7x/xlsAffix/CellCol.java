/*
 * An array-backed list of Cell whose array doubles when full. length counts the used slots, and
 * delete and removeAll keep the slots past it null.
 */
package jet.export.excel.v7x.xlsAffix;

/**
 * A growing column of cells; insert keeps it in left-to-right, then top-to-bottom order. minWidth
 * is the narrowest cell updateWidth was given.
 */
public class CellCol
{
	public Cell[] col;
	public int length;
	public int minWidth;

	public CellCol(int capacity)
	{
		col = new Cell[Math.max(1, capacity)];
	}

	public void add(Cell cell)
	{
		insert(cell, length);
	}

	/**
	 * Inserts in (x, y) order, after the cells at the same place.
	 */
	public void insert(Cell cell)
	{
		int i = length;
		// Scans back past every cell further right, or in the same column lower down. For cells at
		// (0,1), (5,2), (5,8) and a new one at (5,4), the scan stops at index 2, between the last
		// two.
		while(i > 0 && (col[i - 1].x > cell.x || col[i - 1].x == cell.x && col[i - 1].y > cell.y))
			i--;
		insert(cell, i);
	}

	public void insert(Cell cell, int index)
	{
		if(length == col.length)
		{
			Cell[] tmp = new Cell[col.length * 2];
			System.arraycopy(col, 0, tmp, 0, length);
			col = tmp;
		}
		// The index is clamped into 0..length, so an out-of-range index prepends or appends
		// instead of throwing.
		index = Math.max(0, Math.min(index, length));
		System.arraycopy(col, index, col, index + 1, length - index);
		col[index] = cell;
		length++;
	}

	public void delete(int index)
	{
		if(index < 0 || index >= length)
			return;
		System.arraycopy(col, index + 1, col, index, length - index - 1);
		col[--length] = null;
	}

	public void removeAll()
	{
		for(int i = 0; i < length; i++)
			col[i] = null;
		length = 0;
		minWidth = 0;
	}

	public void updateWidth(int w)
	{
		// A minWidth of 0 means no width yet, so the first width is taken as given and afterwards
		// only smaller ones replace it. A width of 0 leaves it unset.
		if(minWidth == 0 || w < minWidth)
			minWidth = w;
	}
}
