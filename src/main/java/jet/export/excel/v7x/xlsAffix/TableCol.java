/*
 * An array-backed list of CellCol that starts with at least one slot and doubles when full. It
 * only appends.
 */
package jet.export.excel.v7x.xlsAffix;

/**
 * The columns of the sheet grid being built.
 */
public class TableCol
{
	public CellCol[] cellcol;
	public int length;

	public TableCol(int capacity)
	{
		cellcol = new CellCol[Math.max(1, capacity)];
	}

	public void add(CellCol cellCol)
	{
		if(length == cellcol.length)
		{
			CellCol[] tmp = new CellCol[cellcol.length * 2];
			System.arraycopy(cellcol, 0, tmp, 0, length);
			cellcol = tmp;
		}
		cellcol[length++] = cellCol;
	}
}
