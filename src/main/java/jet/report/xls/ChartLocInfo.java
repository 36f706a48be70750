/*
 * Stores the two anchor corners as shorts. The Workbook turns them into a client anchor: it clamps
 * offsets to 0-1023 and 0-255, columns to 0-255 and rows to 0-65535, and pulls a bottom-right
 * corner that lies before the top-left corner back onto it.
 */
package jet.report.xls;

/**
 * Where a picture, chart or shape sits on a worksheet: the top-left and bottom-right cells, each
 * with an offset into the cell (columns in 1/1024 of the column width, rows in 1/256 of the row
 * height, as the drawing anchors of the workbook take them).
 */
public class ChartLocInfo
{
	private short left;
	private short leftOffset;
	private short top;
	private short topOffset;
	private short right;
	private short rightOffset;
	private short bottom;
	private short bottomOffset;

	/**
	 * Every field starts at 0, the top-left corner of cell A1.
	 */
	public ChartLocInfo()
	{
	}

	/**
	 * Example: left 2 with leftOffset 512 starts halfway into the third column.
	 */
	public ChartLocInfo(short left, short leftOffset, short top, short topOffset, short right, short rightOffset, short bottom, short bottomOffset)
	{
		this.left = left;
		this.leftOffset = leftOffset;
		this.top = top;
		this.topOffset = topOffset;
		this.right = right;
		this.rightOffset = rightOffset;
		this.bottom = bottom;
		this.bottomOffset = bottomOffset;
	}

	public short getLeft() { return left; }
	public short getLeftOffset() { return leftOffset; }
	public short getTop() { return top; }
	public short getTopOffset() { return topOffset; }
	public short getRight() { return right; }
	public short getRightOffset() { return rightOffset; }
	public short getBottom() { return bottom; }
	public short getBottomOffset() { return bottomOffset; }

	public void setLeft(short left) { this.left = left; }
	public void setTop(short top) { this.top = top; }
	public void setRight(short right) { this.right = right; }
	public void setBottom(short bottom) { this.bottom = bottom; }
	/**
	 * Only the right and bottom offsets have setters; the left and top offsets come only from the
	 * full constructor.
	 */
	public void setRightOffset(short rightOffset) { this.rightOffset = rightOffset; }
	public void setBottomOffset(short bottomOffset) { this.bottomOffset = bottomOffset; }
}
