/*
 * Keeps a row's cells in a Hashtable keyed by Integer column, so a column added twice keeps its
 * last cell.
 */
package jet.export.rtf;

import java.util.Hashtable;

/**
 * One row of a crosstab laid out as RTF table rows: its cells by column, numbered from 0.
 */
class CrossTableRow
{
	private Hashtable cells = new Hashtable();

	void addCell(int column, CTCell cell)
	{
		cells.put(new Integer(column), cell);
	}

	Hashtable getCells()
	{
		return cells;
	}
}
