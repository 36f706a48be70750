package jet.report;

/**
 * The size a crosstab cell takes once its fields are laid out: its width (C) and height (Z),
 * and the widths of its columns and heights of its rows of fields.
 */
public class CrosstabCellInfo
{
	/** Width of the cell. */
	public int C;
	/** Height of the cell. */
	public int Z;
	public int[] cols;
	public int[] rows;

	public CrosstabCellInfo( int width, int height, int[] cols, int[] rows )
	{
		this.C = width;
		this.Z = height;
		this.cols = cols;
		this.rows = rows;
	}
}
