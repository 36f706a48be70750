/*
 * Holds the formula text, its options and its cached value. The Workbook sets the formula through
 * HSSF and writes the cached value as a number when the formula is not accepted.
 */
package jet.report.xls;

/**
 * A formula cell: the formula text (without the leading '='), its last computed value and the
 * option flags (1 = always recalculate).
 */
public class Formula extends Blank
{
	private double value;
	private short options;
	private String formula;

	public Formula(int row, int col, int xfIndex, double value, short options, String formula)
	{
		super(row, col, xfIndex);
		this.value = value;
		this.options = options;
		this.formula = formula;
	}

	public double getValue() { return value; }
	public short getOptions() { return options; }

	/**
	 * The formula without a leading '='.
	 */
	public String getFormula()
	{
		// Only one '=' is removed: "=SUM(A1)" gives "SUM(A1)", "==A1" gives "=A1", and null stays
		// null.
		if(formula != null && formula.startsWith("="))
			return formula.substring(1);
		return formula;
	}
}
