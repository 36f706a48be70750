/*
 * Static lookup tables filled once when the class loads: border style codes and summary function
 * names. A font name cache sits beside them, and ExcelToolkit.getFontName fills it as faces are
 * met. Being static Hashtables, all three are shared by every export in the process.
 */
package jet.export.excel;

import java.util.Hashtable;

/**
 * Tables shared by the Excel exporters.
 */
public class ExcelConstant
{
	/**
	 * Border line style codes of the workbook, keyed by the border width class (A under 20 twips,
	 * B under 35, C wider) followed by the report's line type (0 none, 1 solid, 2 dashed, 3 dotted,
	 * 4 dash-dot, 5 double).
	 */
	public static final Hashtable BorderStyle = new Hashtable();

	/**
	 * Report font faces already turned into their English font names.
	 */
	public static final Hashtable fontNames = new Hashtable();

	/**
	 * Report summary functions and the worksheet functions that compute them; DEVSQ1 to DEVSQ4
	 * are spelled out by the formula writers (standard deviation and variance over n and n-1).
	 */
	public static final Hashtable functions = new Hashtable();

	static
	{
		// A key joins the width class letter to the line type, so a 25-twip dotted border looks up
		// "B3". A key not listed, such as one with a line type above 5, gives null.
		BorderStyle.put("A0", new Integer(0));
		BorderStyle.put("B0", new Integer(0));
		BorderStyle.put("C0", new Integer(0));
		BorderStyle.put("A1", new Integer(1));
		BorderStyle.put("B1", new Integer(2));
		BorderStyle.put("C1", new Integer(5));
		BorderStyle.put("A2", new Integer(3));
		BorderStyle.put("B2", new Integer(8));
		BorderStyle.put("C2", new Integer(8));
		BorderStyle.put("A3", new Integer(11));
		BorderStyle.put("B3", new Integer(12));
		BorderStyle.put("C3", new Integer(12));
		BorderStyle.put("A4", new Integer(9));
		BorderStyle.put("B4", new Integer(10));
		BorderStyle.put("C4", new Integer(10));
		BorderStyle.put("A5", new Integer(6));
		BorderStyle.put("B5", new Integer(6));
		BorderStyle.put("C5", new Integer(6));

		// A summary function not listed here gives null on lookup.
		functions.put("Sum", "Sum");
		functions.put("Count", "Count");
		functions.put("Average", "Average");
		functions.put("Maximum", "Max");
		functions.put("Minimum", "Min");
		functions.put("PopulationStdDev", "DEVSQ1");
		functions.put("StdDev", "DEVSQ2");
		functions.put("PopulationVariance", "DEVSQ3");
		functions.put("Variance", "DEVSQ4");
	}
}
