/*
 * Builds tabulars as grid rows, grid columns and one cell per grid slot, and keeps their geometry
 * consistent. createTabular adds the children in that order. setTotalWidth and setTotalHeight
 * split a total into per-column widths or per-row heights and then call layout. layout turns those
 * sizes into running offsets and gives each cell the span between its grid lines. All lookups go
 * through children, so they see the tabular's children in their stored order.
 */
package jet.reportLogic.objectLogic;

import java.util.Vector;

import jet.report.tabular.JetRptGridColumn;
import jet.report.tabular.JetRptGridRow;
import jet.report.tabular.JetRptTabular;
import jet.report.tabular.JetRptTabularCell;

/**
 * Creates tabulars and spreads their size over their grid rows and columns.
 */
class TabularLogicImpl extends DataContainerLogicImpl implements TabularLogic
{

	TabularLogicImpl()
	{
	}

	/**
	 * A tabular with rows grid rows, columns grid columns and one cell on each grid cell; the
	 * cells are numbered row by row from 0.
	 */
	public JetRptTabular createTabular(int rows, int columns)
	{
		JetRptTabular tabular = new JetRptTabular();
		tabular.setEditable();
		for(int i = 0; i < rows; i++)
		{
			JetRptGridRow row = new JetRptGridRow();
			row.setEditable();
			basicComponentLogic.add(tabular, row);
		}
		for(int i = 0; i < columns; i++)
		{
			JetRptGridColumn column = new JetRptGridColumn();
			column.setEditable();
			basicComponentLogic.add(tabular, column);
		}
		// Cells are numbered row by row: with 2 rows and 3 columns, cell 4 lands at row 4 / 3 = 1,
		// column 4 % 3 = 1. When either count is 0 this loop never runs, so the division by
		// columns is never reached.
		for(int i = 0; i < rows * columns; i++)
		{
			JetRptTabularCell cell = new JetRptTabularCell();
			cell.setEditable();
			cell.cellId.set(i);
			cell.row.set(i / columns);
			cell.column.set(i % columns);
			basicComponentLogic.add(tabular, cell);
		}
		return tabular;
	}

	/**
	 * Keeps the matching children in their stored order; layout takes a grid column's position in
	 * this list as its column index, and likewise for rows.
	 */
	private Vector children(JetRptTabular tabular, Class type)
	{
		Vector result = new Vector();
		Vector children = tabular.getChildren();
		for(int i = 0; children != null && i < children.size(); i++)
			if(type.isInstance(children.elementAt(i)))
				result.add(children.elementAt(i));
		return result;
	}

	/**
	 * Each grid column gets an equal share of width; the last one takes what is left over.
	 */
	public void setTotalWidth(JetRptTabular tabular, int width)
	{
		tabular.width.setUnitValue(width);
		Vector columns = children(tabular, JetRptGridColumn.class);
		int n = columns.size();
		for(int i = 0; i < n; i++)
		{
			// The remainder of the integer division goes to the last column: width 10 over 3
			// columns gives 3, 3 and 4, so the shares always add up to width.
			int share = i < n - 1 ? width / n : width - (width / n) * (n - 1);
			((JetRptGridColumn)columns.elementAt(i)).columnWidth.set(share);
		}
		layout(tabular);
	}

	/**
	 * Each grid row gets an equal share of height; the last one takes what is left over.
	 */
	public void setTotalHeight(JetRptTabular tabular, int height)
	{
		tabular.height.setUnitValue(height);
		Vector rows = children(tabular, JetRptGridRow.class);
		int n = rows.size();
		for(int i = 0; i < n; i++)
		{
			int share = i < n - 1 ? height / n : height - (height / n) * (n - 1);
			((JetRptGridRow)rows.elementAt(i)).rowHeight.set(share);
		}
		layout(tabular);
	}

	public void layout(JetRptTabular tabular)
	{
		Vector columns = children(tabular, JetRptGridColumn.class);
		Vector rows = children(tabular, JetRptGridRow.class);
		// xs holds the grid lines as running sums: column widths 3, 3, 4 give xs = 0, 3, 6, 10, so
		// xs[i] is the left edge of column i and the last entry is the total width.
		int[] xs = new int[columns.size() + 1];
		for(int i = 0; i < columns.size(); i++)
			xs[i + 1] = xs[i] + ((JetRptGridColumn)columns.elementAt(i)).columnWidth.get();
		int[] ys = new int[rows.size() + 1];
		for(int i = 0; i < rows.size(); i++)
			ys[i + 1] = ys[i] + ((JetRptGridRow)rows.elementAt(i)).rowHeight.get();
		Vector cells = children(tabular, JetRptTabularCell.class);
		for(int i = 0; i < cells.size(); i++)
		{
			JetRptTabularCell cell = (JetRptTabularCell)cells.elementAt(i);
			// Positions and spans are clamped to the grid and the end never falls before the
			// start: with 3 columns, column 1 and span 5 give c = 1, c2 = 3 and a width of xs[3] -
			// xs[1] = 7, while a span of 0 or less gives a width of 0.
			int c = Math.max(0, Math.min(columns.size(), cell.column.get()));
			int c2 = Math.max(c, Math.min(columns.size(), cell.column.get() + cell.columnSpan.get()));
			int r = Math.max(0, Math.min(rows.size(), cell.row.get()));
			int r2 = Math.max(r, Math.min(rows.size(), cell.row.get() + cell.rowSpan.get()));
			cell.x.setUnitValue(xs[c]);
			cell.y.setUnitValue(ys[r]);
			cell.width.setUnitValue(xs[c2] - xs[c]);
			cell.height.setUnitValue(ys[r2] - ys[r]);
		}
		// The tabular's size is always replaced by the sum of its grid, so a size set before
		// layout lasts only if the rows and columns add up to it.
		tabular.width.setUnitValue(xs[columns.size()]);
		tabular.height.setUnitValue(ys[rows.size()]);
	}
}
