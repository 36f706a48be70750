/*
 * Plain holder whose constructor stores the given arrays as they are, without copying, so later
 * changes by the caller show through the object.
 */
package jet.report;

/**
 * The size a crosstab cell takes once its fields are laid out: its width and height,
 * and the widths of its columns and heights of its rows of fields.
 */
public class CrosstabCellInfo
{
	/** Width of the cell. */
	public int width;
	/** Height of the cell. */
	public int height;
	public int[] cols;
	public int[] rows;

	public CrosstabCellInfo( int width, int height, int[] cols, int[] rows )
	{
		this.width = width;
		this.height = height;
		this.cols = cols;
		this.rows = rows;
	}
}
