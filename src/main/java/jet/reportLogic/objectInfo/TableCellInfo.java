/*
 * Records, for every cell of a table, the text form of each of its properties, keyed by cell id.
 * getTableCellInfo walks the rows in order and hands each cell to setCellFormat. A later cell with
 * an id already seen replaces the earlier entry. Callers read the values back by id through
 * getCellFormat, or walk the stored ids with getCellIds.
 */
package jet.reportLogic.objectInfo;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jet.controls.JetProperty;
import jet.report.table.JetRptNewTable;
import jet.report.table.JetRptTableCell;
import jet.report.table.JetRptTableRowObject;

/**
 * The formats of the cells of a table: for each cell (by its id), its property values as text
 * (property name to the text the property gives back in toUnitString). The table logic puts them
 * back on the cells of the same ids.
 */
public class TableCellInfo
{

	/**
	 * Maps the cell id, boxed as an Integer, to a Hashtable of property name to text. Lookups box
	 * the int the same way so that they match the stored keys.
	 */
	private Hashtable formats = new Hashtable();

	public TableCellInfo()
	{
	}

	/**
	 * The formats of every cell of the table as it is now.
	 */
	public static TableCellInfo getTableCellInfo(JetRptNewTable table)
	{
		TableCellInfo info = new TableCellInfo();
		int rows = table.getRowNum();
		for(int r = 0; r < rows; r++)
		{
			JetRptTableRowObject row = table.getTableRowObj(r);
			// A missing row, or a row without a cell vector, is skipped instead of failing.
			Vector cells = row == null ? null : row.getTableCells();
			for(int i = 0; cells != null && i < cells.size(); i++)
				info.setCellFormat((JetRptTableCell)cells.elementAt(i));
		}
		return info;
	}

	public void setCellFormat(JetRptTableCell cell)
	{
		Hashtable values = new Hashtable();
		Enumeration props = cell.getProperties().elements();
		while(props.hasMoreElements())
		{
			JetProperty p = (JetProperty)props.nextElement();
			String value = p.toUnitString();
			// Hashtable refuses null values, so a property with no text form is left out instead
			// of throwing.
			if(value != null)
				values.put(p.getName(), value);
		}
		// An id seen before is overwritten, not merged.
		formats.put(new Integer(cell.getId()), values);
	}

	/**
	 * Property name to text for the cell of that id, or null.
	 */
	public Hashtable getCellFormat(int cellId)
	{
		return (Hashtable)formats.get(new Integer(cellId));
	}

	public Enumeration getCellIds()
	{
		return formats.keys();
	}
}
