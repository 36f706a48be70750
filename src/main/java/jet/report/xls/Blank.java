/*
 * Holds a cell's 0-based row and column and its XF index. The Workbook drops cells beyond row
 * 65535 or column 255 and applies a style only for XF indexes from 16 on.
 */
package jet.report.xls;

/**
 * An empty cell that carries only its format (XF) index; the base of the valued cells.
 */
public class Blank implements Biff
{
	protected int row;
	protected int col;
	protected int xfIndex;

	public Blank(int row, int col, int xfIndex)
	{
		this.row = row;
		this.col = col;
		this.xfIndex = xfIndex;
	}

	public int getRow() { return row; }
	public int getCol() { return col; }
	public int getIxfe() { return xfIndex; }
}
