/*
 * Holds the text of a label cell; the Workbook writes it in UTF-16 with the style of its XF.
 */
package jet.report.xls;

/**
 * A text cell. The encoding is the report's text encoding; the workbook stores the text as
 * Unicode.
 */
public class BLabel extends Blank
{
	private String label;
	private String encoding;

	public BLabel(int row, int col, int xfIndex, String label, String encoding)
	{
		super(row, col, xfIndex);
		// Null text becomes empty, so getLabel never returns null.
		this.label = label == null ? "" : label;
		this.encoding = encoding;
	}

	public String getLabel() { return label; }
}
