/*
 * Holds a cell's double value, which the Workbook writes unchanged as a numeric cell.
 */
package jet.report.xls;

/**
 * A numeric cell; dates are numbers too (see DateUtil).
 */
public class BNumber extends Blank
{
	private double value;

	public BNumber(int row, int col, int xfIndex, double value)
	{
		super(row, col, xfIndex);
		this.value = value;
	}

	public double getValue() { return value; }
}
