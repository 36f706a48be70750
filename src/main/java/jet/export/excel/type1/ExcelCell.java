/*
 * All fields are public and mutable; object is whatever is placed, such as a chart, and
 * ExcelImageCell derives the spans from its end row and column.
 */
package jet.export.excel.type1;

/**
 * An object placed on the sheet grid: its first row and column and how many further rows and
 * columns it spans (0 and 0 is a single cell).
 */
public class ExcelCell
{
	public int row;
	public int col;
	public int rowSpan;
	public int colSpan;
	public Object object;

	public ExcelCell(int row, int col, int rowSpan, int colSpan, Object object)
	{
		this.row = row;
		this.col = col;
		this.rowSpan = rowSpan;
		this.colSpan = colSpan;
		this.object = object;
	}
}
