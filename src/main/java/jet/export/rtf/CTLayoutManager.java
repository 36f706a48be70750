/*
 * manageLayout reads the crosstab's grid infos and places each one in a grid of slots by row and
 * column. It then sizes the columns and rows and builds one CrossTableRow per row. getRows gives
 * the result keyed by Integer row; it is empty until manageLayout runs, and when the crosstab has
 * no grid infos. xCoord is an info's column and yCoord its row.
 */
package jet.export.rtf;

import java.util.Hashtable;
import java.util.Vector;

import jet.datastream.CTGridInfo;
import jet.datastream.DSCrossTab;
import jet.datastream.DSField;

/**
 * Lays a crosstab's grid out as RTF table rows: every row gets a cell for every column, and a
 * grid info spanning several rows or columns covers each of its slots, its first slot heading
 * the merge. A column is as wide, and a row as high, as the widest or highest grid info that
 * stands in it alone; a slot only covered by spanning infos takes an even share of them.
 */
class CTLayoutManager
{
	private DSCrossTab crossTab;
	private Hashtable rows = new Hashtable();

	CTLayoutManager(DSCrossTab crossTab)
	{
		this.crossTab = crossTab;
	}

	void manageLayout()
	{
		rows = new Hashtable();
		Vector gridInfos = crossTab.getGridInfos();
		if (gridInfos == null)
			return;
		int nRows = 0, nCols = 0;
		for (int r = 0; r < gridInfos.size(); r++)
		{
			Vector row = (Vector) gridInfos.elementAt(r);
			for (int c = 0; c < row.size(); c++)
			{
				CTGridInfo info = (CTGridInfo) row.elementAt(c);
				// The grid size is the furthest extent of any info, and a span of 0 or less counts
				// as 1.
				nRows = Math.max(nRows, info.yCoord + Math.max(1, info.getRowSpan()));
				nCols = Math.max(nCols, info.xCoord + Math.max(1, info.getColSpan()));
			}
		}
		CTGridInfo[][] grid = new CTGridInfo[nRows][nCols];
		int[] widths = new int[nCols];
		int[] heights = new int[nRows];
		for (int r = 0; r < gridInfos.size(); r++)
		{
			Vector row = (Vector) gridInfos.elementAt(r);
			for (int c = 0; c < row.size(); c++)
			{
				CTGridInfo info = (CTGridInfo) row.elementAt(c);
				int rowSpan = Math.max(1, info.getRowSpan());
				int colSpan = Math.max(1, info.getColSpan());
				// A later info covering the same slot replaces an earlier one.
				for (int i = 0; i < rowSpan; i++)
					for (int j = 0; j < colSpan; j++)
						grid[info.yCoord + i][info.xCoord + j] = info;
				if (info.bgRect == null)
					continue;
				// In this pass only single-column or single-row infos set sizes, so a spanning
				// info doesn't stretch a column.
				if (colSpan == 1)
					widths[info.xCoord] = Math.max(widths[info.xCoord], info.bgRect.width);
				if (rowSpan == 1)
					heights[info.yCoord] = Math.max(heights[info.yCoord], info.bgRect.height);
			}
		}
		for (int r = 0; r < nRows; r++)
			for (int c = 0; c < nCols; c++)
			{
				CTGridInfo info = grid[r][c];
				if (info == null || info.bgRect == null)
					continue;
				// Example: an info over columns 1 and 2 with width 200, where column 2 has no lone
				// info, gives column 2 a width of 100. The first covering info found, scanning
				// rows from the top, decides.
				if (widths[c] == 0)
					widths[c] = info.bgRect.width / Math.max(1, info.getColSpan());
				if (heights[r] == 0)
					heights[r] = info.bgRect.height / Math.max(1, info.getRowSpan());
			}
		for (int r = 0; r < nRows; r++)
		{
			CrossTableRow row = new CrossTableRow();
			for (int c = 0; c < nCols; c++)
			{
				CTGridInfo info = grid[r][c];
				CTCell cell = new CTCell();
				cell._width = widths[c];
				cell._height = heights[r];
				if (info == null)
				{
					// An uncovered slot gets an empty grid info, so every cell has a parent; its
					// spans and merge flags stay 0 and false.
					cell._parent = new CTGridInfo();
				}
				else
				{
					cell._parent = info;
					boolean first = r == info.yCoord && c == info.xCoord;
					// Only the info's top-left slot shows its field, and only when its first child
					// is a DSField.
					if (first && info.getChildren().size() > 0 && info.getChildren().elementAt(0) instanceof DSField)
						cell._object = (DSField) info.getChildren().elementAt(0);
					// Spans of 1 or less are stored as 0, so a positive span marks a merged cell.
					cell._rowSpan = info.getRowSpan() > 1 ? info.getRowSpan() : 0;
					cell._colSpan = info.getColSpan() > 1 ? info.getColSpan() : 0;
					// These are true in every slot of the info's top row and of its left column
					// respectively; a 2 by 2 info has both true only at its top-left slot.
					cell._isMergeHead = r == info.yCoord;
					cell._isMergeRowHead = c == info.xCoord;
				}
				row.addCell(c, cell);
			}
			rows.put(new Integer(r), row);
		}
	}

	Hashtable getRows()
	{
		return rows;
	}
}
