/*
 * An array-backed list of CellRow with capacity at least 1, doubling when full; entries are only
 * appended.
 */
package jet.export.excel.v7x.xlsAffix;

/**
 * The rows of the sheet grid being built.
 */
public class TableRow
{
	public CellRow[] row;
	public int length;

	public TableRow(int capacity)
	{
		row = new CellRow[Math.max(1, capacity)];
	}

	public void add(CellRow cellRow)
	{
		if(length == row.length)
		{
			CellRow[] tmp = new CellRow[row.length * 2];
			System.arraycopy(row, 0, tmp, 0, length);
			row = tmp;
		}
		row[length++] = cellRow;
	}
}
