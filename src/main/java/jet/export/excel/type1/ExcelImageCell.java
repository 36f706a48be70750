/*
 * Only the start cell and spans go to ExcelCell; end cells and all four offsets are kept here and
 * exposed through getters, with the start ones read back from the inherited fields.
 */
package jet.export.excel.type1;

/**
 * A picture-like object anchored on the sheet grid: start and end cells with the offsets of its
 * edges into them, in report units.
 */
public class ExcelImageCell extends ExcelCell
{
	private final int startColOffset;
	private final int endCol;
	private final int endColOffset;
	private final int startRowOffset;
	private final int endRow;
	private final int endRowOffset;

	public ExcelImageCell(int startCol, int startColOffset, int endCol, int endColOffset, int startRow, int startRowOffset, int endRow, int endRowOffset, Object object)
	{
		// Spans are end minus start, so a picture from row 3 to row 5 has rowSpan 2, matching
		// ExcelCell's count of further rows; ExcelChartRegister shifts both rows alike, which
		// keeps the span.
		super(startRow, startCol, endRow - startRow, endCol - startCol, object);
		this.startColOffset = startColOffset;
		this.endCol = endCol;
		this.endColOffset = endColOffset;
		this.startRowOffset = startRowOffset;
		this.endRow = endRow;
		this.endRowOffset = endRowOffset;
	}

	public int getStartCol() { return col; }
	public int getStartColOffset() { return startColOffset; }
	public int getEndCol() { return endCol; }
	public int getEndColOffset() { return endColOffset; }
	public int getStartRow() { return row; }
	public int getStartRowOffset() { return startRowOffset; }
	public int getEndRow() { return endRow; }
	public int getEndRowOffset() { return endRowOffset; }
}
