/*
 * An immutable value for one axis of an object's placement. The constructor sets the start cell
 * and its offset, and the end cell and its offset, once. The getters only read them back.
 */
package jet.export.excel.type1;

/**
 * Where a picture-like object lies along one axis of the grid: the cell its start falls in and
 * how far into it, and the same for its end (report units).
 */
public class ImageLocInfo
{
	private final int startCell;
	/**
	 * This is a distance into startCell in report units, not a cell index; endOffset is the same
	 * for endCell.
	 */
	private final int startOffset;
	private final int endCell;
	private final int endOffset;

	public ImageLocInfo(int startCell, int startOffset, int endCell, int endOffset)
	{
		this.startCell = startCell;
		this.startOffset = startOffset;
		this.endCell = endCell;
		this.endOffset = endOffset;
	}

	public int getStartCell() { return startCell; }
	public int getStartOffset() { return startOffset; }
	public int getEndCell() { return endCell; }
	public int getEndOffset() { return endOffset; }
}
