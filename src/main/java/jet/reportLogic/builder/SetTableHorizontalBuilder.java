/*
 * Builds an undoable edit that sets a table's horizontal flag and then resizes the object that
 * contains the table to fit it. build() queues a TableAction for the given table, and a second one
 * for the object getOriginalObject returned whenever that is a different instance. It then gets
 * per-row and per-column sizes from calculateSizes, sums each array, and passes the totals to
 * resizeParent. resizeParent turns those totals into differences from the parent's current size
 * and hands them to resetContainerSize.
 */
package jet.reportLogic.builder;

import java.util.Vector;

import jet.controls.JetContainable;
import jet.report.JRObjectTemplate;
import jet.report.JetRptObject;
import jet.report.JetRptReportBody;
import jet.report.table.JetRptNewTable;
import jet.report.table.JetRptTableCell;
import jet.report.table.JetRptTableGroupFooter;
import jet.report.table.JetRptTableGroupHeader;
import jet.report.table.JetRptTableRowObject;
import jet.reportLogic.action.Action;
import jet.reportLogic.action.TableAction;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportset.JetRptReport;

public class SetTableHorizontalBuilder extends EditingActionBuilder {
	
	private JetRptReport report;
	private JetRptNewTable table;
	private JetRptNewTable originalTable;
	private boolean horizontal;
	
	public SetTableHorizontalBuilder(Object report, Object table, boolean horizontal) {
		this.report = (JetRptReport)report;
		this.table = (JetRptNewTable)table;
		// May be the very same instance as table; build compares by identity to decide whether a
		// second, mirrored action is needed.
		this.originalTable = (JetRptNewTable)getOriginalObject(this.report, this.table);
		this.horizontal = horizontal;
	}

	public Action build() {
		TableAction action = new TableAction();
		action.prepareToSetHorizontal(this.table, this.horizontal);
		getAction().addAtomicAction(action);
		if (this.originalTable != this.table) {
			action = new TableAction();
			action.prepareToSetHorizontal(this.originalTable, this.horizontal);
			getAction().addAtomicAction(action);
		}
		// Sizes are read after the actions have been prepared, so the horizontal flag seen here is
		// whatever the table holds at that point.
		Vector sizes = this.calculateSizes();
		int[] rowSizes = (int[])sizes.elementAt(0);
		int[] columnSizes = (int[])sizes.elementAt(1);
		int height = this.sum(rowSizes);
		int width = this.sum(columnSizes);
		// Rows sum to the height and columns to the width; the non-horizontal case swaps them,
		// e.g. rows 100+200 and columns 50+50 give resizeParent(100, 300) when horizontal,
		// resizeParent(300, 100) otherwise.
		if (this.table.horizontal.get())
			this.resizeParent(width, height);
		else
			this.resizeParent(height, width);
		return getAction();
	}
	
	/**
	 * Parents that are not JRObjectTemplate are left untouched; for the others the arguments
	 * become growth amounts, e.g. width 500 in a parent 400 wide gives newWidth 100.
	 */
	private void resizeParent(int width, int height) {
		JetContainable parent = this.table.getParent();
		if (parent instanceof JRObjectTemplate) {
			int newWidth = 0;
			int newHeight = 0;
			if (parent instanceof JetRptReportBody) {
				// A report body is measured against its page's width and height rather than its
				// own size.
				newWidth = width - getPageWidth((JetRptObject)parent);
				newHeight = height - getPage((JetRptObject)parent).height.getUnit();
			} else if (this.isInHorizontalTable((JetRptObject)parent)) {
				// a horizontal table swaps the width and height of its cells
				newWidth = height - ((JRObjectTemplate)parent).width.getUnit();
				newHeight = width - ((JRObjectTemplate)parent).height.getUnit();
			} else {
				newWidth = width - ((JRObjectTemplate)parent).width.getUnit();
				newHeight = height - ((JRObjectTemplate)parent).height.getUnit();
			}
			// The differences may be negative when the table needs less room than the parent has.
			this.resetContainerSize(this.report, parent, newWidth, newHeight, true);
		}
	}

	/**
	 * For a table cell, climbs the parent chain to the first enclosing JetRptNewTable and returns
	 * that table's flag; any other object gives false.
	 */
	private boolean isInHorizontalTable(JetRptObject object) {
		if (object instanceof JetRptTableCell) {
			while (!(object instanceof JetRptNewTable))
				object = (JetRptObject)object.getParent();
			if (((JetRptNewTable)object).horizontal.booleanValue())
				return true;
			else
				return false;
		} else 
			return false;
	}
	
	/**
	 * An empty array sums to 0.
	 */
	private int sum(int[] array) {
		int ret = 0;
		for (int num = 0; num < array.length; num ++)
			ret += array[num];
		return ret;
	}
	
	/**
	 * 返回Vector<br>
	 * 0 - int[] 各个row的高度
	 * 1 - int[] 各个clm的宽度
	 */
	private Vector calculateSizes() {
		// Index 0 holds the row array and index 1 the column array, in the order the two add calls
		// below run.
		Vector ret = new Vector(2);
		int tableHeight = 0;
		int tableWidth = 0;
		// 根据horizontal属性分别处理
		// horizontal
		if (this.table.horizontal.get()) {
			// Horizontal case: a row's size is the widest cell in it, and each column takes the
			// largest share a spanning cell gives it, e.g. a cell 300 high over 3 columns gives
			// 100 to each.
			int rowNum = this.table.getRowNum();
			int[] columnsSize = new int[this.table.getColumNum()]; 
			int[] rowsSize = new int[rowNum];
			ret.add(rowsSize);
			ret.add(columnsSize);
			for (int rowNo = 0; rowNo < rowNum; rowNo ++) {
				JetRptTableRowObject row = ObjectLogicFactory.getTableLogic().getTableRow(this.table, rowNo);
				Vector cells = ObjectLogicFactory.getTableLogic().getTableCells(row);
				int rowHeight = this.maxCellWidth(cells);
				for (int cellNo = 0; cellNo < cells.size(); cellNo ++) {
					JetRptTableCell cell = (JetRptTableCell)cells.elementAt(cellNo);
					// Group header and footer rows wider than 240 * 30 = 7200 are capped at 7200;
					// since 7200 > 7200 is false, later cells of the same row fall to the else
					// branch.
					if (rowHeight > 240 * 30 && (row instanceof JetRptTableGroupHeader || row instanceof JetRptTableGroupFooter)) {
						rowHeight = 240 * 30;
						Vector children = cell.getChildren();
						// Integer division truncates, e.g. row height 20 with 3 children over 2
						// columns gives 30.
						int EACH_HEIGHT = row.height.getUnit() * children.size() / cell.getColNum();
						for (int i = cell.getXIndex(); i < cell.getXIndex() + cell.getColNum(); i ++) {
							if (EACH_HEIGHT > columnsSize[i])
								columnsSize[i] = EACH_HEIGHT;
						}
					} else {
						int EACH_HEIGHT = cell.height.getUnit() / cell.getColNum();
						for (int i = cell.getXIndex(); i < cell.getXIndex() + cell.getColNum(); i ++) {
							if (EACH_HEIGHT > columnsSize[i])
								columnsSize[i] = EACH_HEIGHT;
						}
					}
				}
				rowsSize[rowNo] = rowHeight;
			}
			return ret;
		} else {
			// Vertical case: every row gets the same size, the widest column of the table, while
			// columns are filled as in the horizontal case.
			int rowNum = this.table.getRowNum();
			int[] columnsSize = new int[this.table.getColumNum()]; 
			int[] rowsSize = new int[rowNum];
			ret.add(rowsSize);
			ret.add(columnsSize);
			int rowHeight = this.maxColumnWidth(this.table);
			for (int rowNo = 0; rowNo < rowNum; rowNo ++) {
				JetRptTableRowObject row = ObjectLogicFactory.getTableLogic().getTableRow(this.table, rowNo);
				Vector cells = ObjectLogicFactory.getTableLogic().getTableCells(row);
				for (int cellNo = 0; cellNo < cells.size(); cellNo ++) {
					JetRptTableCell cell = (JetRptTableCell)cells.elementAt(cellNo);
					int EACH_HEIGHT = cell.height.getUnit() / cell.getColNum();
					for (int i = cell.getXIndex(); i < cell.getXIndex() + cell.getColNum(); i ++) {
						if (EACH_HEIGHT > columnsSize[i])
							columnsSize[i] = EACH_HEIGHT;
					}
				}
				rowsSize[rowNo] = rowHeight;
			}
			return ret;
		}
	}
	
	/**
	 * Returns 0 for an empty vector.
	 */
	private int maxCellWidth(Vector cells) {
		int ret = 0;
		for (int cellNo = 0; cellNo < cells.size(); cellNo ++) {
			JetRptTableCell cell = (JetRptTableCell)cells.elementAt(cellNo);
			if (cell.width.getUnit() > ret)
				ret = cell.width.getUnit();
		}
		return ret;
	}
	
	/**
	 * Returns 0 when the table has no columns.
	 */
	private int maxColumnWidth(JetRptNewTable table) {
		int ret = 0;
		int columnNum = table.getColumNum();
		for (int columnNo = 0; columnNo < columnNum; columnNo ++) {
			int width = table.getColumWidth(columnNo).getUnit();
			if (width > ret)
				ret = width;
		}
		return ret;
	}

}
