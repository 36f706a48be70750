/*
 * Gathers, for one summary, the target cells as rows of {row, column, XF index, sheet index}, the
 * areas table and the computed value. The short constructors make a single cell on sheet 0.
 * replace overwrites a cell in place, while addCoor appends further cells.
 */
package jet.report.xls;

import java.util.Hashtable;

/**
 * One summary to be written as a formula: the summary function, the cells that show it (each
 * {row, column, format index, sheet index}), the cell areas it sums (cell key -> column name) and
 * the value the report computed, used when the workbook can not express the function. A new
 * summary holds one placeholder cell until its first real cell replaces it.
 */
public class FormulaInfo
{
	private int[][] coordinates;
	private double value;
	private String function;
	private Hashtable areas;
	/**
	 * True until setIsSupportedByExcel says otherwise; nothing in this class acts on it.
	 */
	private boolean supportedByExcel = true;

	public FormulaInfo(int row, int col, int xfIndex, int length, double value, String function)
	{
		this(row, col, xfIndex, length, value, function, null);
	}

	public FormulaInfo(int row, int col, int xfIndex, int length, double value, String function, Hashtable areas)
	{
		this(new int[][] { { row, col, xfIndex, 0 } }, value, function, areas);
	}

	public FormulaInfo(int[][] coordinates, double value, String function, Hashtable areas)
	{
		// A null array becomes empty, so getCoorSize gives 0 rather than failing.
		this.coordinates = coordinates == null ? new int[0][] : coordinates;
		this.value = value;
		this.function = function;
		this.areas = areas;
	}

	public int[][] getCoordinate() { return coordinates; }
	public int getCoorSize() { return coordinates.length; }

	/**
	 * Replaces the cell at index with one on the given sheet.
	 */
	public void replace(int sheetIdx, int row, int col, int xfIndex, int index)
	{
		// index must lie within the array; the old row is swapped for a new one with the sheet
		// index last.
		coordinates[index] = new int[] { row, col, xfIndex, sheetIdx };
	}

	public void addCoor(int sheetIdx, int row, int col, int xfIndex)
	{
		// Copies into an array one longer on every call, so the array always holds exactly as many
		// rows as cells added.
		int[][] tmp = new int[coordinates.length + 1][];
		System.arraycopy(coordinates, 0, tmp, 0, coordinates.length);
		tmp[coordinates.length] = new int[] { row, col, xfIndex, sheetIdx };
		coordinates = tmp;
	}

	public String getFunction() { return function; }
	public double getVale() { return value; }
	public void setValue(double value) { this.value = value; }
	public Hashtable getAreas() { return areas; }
	public void setAreas(Hashtable areas) { this.areas = areas; }
	public boolean getIsSupoortedByExcel() { return supportedByExcel; }
	public void setIsSupportedByExcel(boolean supported) { this.supportedByExcel = supported; }
}
