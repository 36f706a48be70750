/*
 * An array-backed list of Cell that grows and deletes the same way as a column but is ordered by
 * y, then x. getCell returns null outside 0..length-1 instead of throwing.
 */
package jet.export.excel.v7x.xlsAffix;

/**
 * A growing row of cells; insert keeps it in top-to-bottom, then left-to-right order. height is
 * the tallest cell updateHeight was given.
 */
public class CellRow
{
	public Cell[] row;
	public int length;
	public int height;

	public CellRow(int capacity)
	{
		row = new Cell[Math.max(1, capacity)];
	}

	public Cell getCell(int i)
	{
		return i >= 0 && i < length ? row[i] : null;
	}

	public void add(Cell cell)
	{
		insert(cell, length);
	}

	/**
	 * Inserts in (y, x) order, after the cells at the same place.
	 */
	public void insert(Cell cell)
	{
		int i = length;
		// For cells at (x,y) (1,0), (3,10), (9,10) and a new one at (5,10), the scan stops after
		// the cell at x 3, so the new cell lands at index 2.
		while(i > 0 && (row[i - 1].y > cell.y || row[i - 1].y == cell.y && row[i - 1].x > cell.x))
			i--;
		insert(cell, i);
	}

	public void insert(Cell cell, int index)
	{
		if(length == row.length)
		{
			Cell[] tmp = new Cell[row.length * 2];
			System.arraycopy(row, 0, tmp, 0, length);
			row = tmp;
		}
		// The index is clamped into 0..length, so a bad index prepends or appends.
		index = Math.max(0, Math.min(index, length));
		System.arraycopy(row, index, row, index + 1, length - index);
		row[index] = cell;
		length++;
	}

	public void delete(int index)
	{
		if(index < 0 || index >= length)
			return;
		System.arraycopy(row, index + 1, row, index, length - index - 1);
		row[--length] = null;
	}

	public void removeAll()
	{
		for(int i = 0; i < length; i++)
			row[i] = null;
		length = 0;
		height = 0;
	}

	public void updateHeight(int h)
	{
		// Starts at 0, so negative heights never count, and the height only grows until removeAll
		// resets it.
		if(h > height)
			height = h;
	}
}
