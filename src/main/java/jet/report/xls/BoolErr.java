/*
 * Holds a one-byte value and an error flag; the Workbook writes an error cell when the flag is
 * non-zero, and otherwise a boolean.
 */
package jet.report.xls;

/**
 * A boolean or error cell: with isError 0 the value is a boolean (1 true, 0 false), otherwise it
 * is an error code.
 */
public class BoolErr extends Blank
{
	private byte value;
	private byte isError;

	public BoolErr(int row, int col, int xfIndex, byte value, byte isError)
	{
		super(row, col, xfIndex);
		this.value = value;
		this.isError = isError;
	}

	public byte getValue() { return value; }
	/**
	 * Any non-zero flag counts as an error, and for booleans any non-zero value counts as true.
	 */
	public boolean isError() { return isError != 0; }
}
