/*
 * Declares the operations on a table: building it from a TableInfo, from counts or from field
 * lists, and reformatting it with a result that records the change. They also read rows, columns
 * and cells by index, insert, remove, move, hide and size rows and columns, merge cells, and
 * manage groups. Groups are given by a group-by name and a blColumnName.
 */
package jet.reportLogic.objectLogic;

import java.util.Hashtable;
import java.util.Vector;

import jet.report.JetRptField;
import jet.report.JetRptGroupPanel;
import jet.report.table.JetRptNewTable;
import jet.report.table.JetRptTableCell;
import jet.report.table.JetRptTableColumn;
import jet.report.table.JetRptTableGroup;
import jet.report.table.JetRptTableRowObject;
import jet.reportLogic.action.TableActionResult;
import jet.reportLogic.objectInfo.TableCellInfo;
import jet.reportLogic.objectInfo.TableInfo;

/**
 * The logic of tables: their grid of rows, columns and cells, their groups, merging, widths and
 * heights. Rows and columns are addressed by index from 0; a cell by row, then column.
 */
public interface TableLogic extends DataContainerLogic {

	public JetRptNewTable createTable(TableInfo tableInfo);

	/**
	 * Takes the grid size and the number of groups as plain ints, and the direction as a flag.
	 */
	public JetRptNewTable createTable(int rows, int columns, int groups, boolean horizontal);

	/**
	 * A detail table with one column per field: the database fields by name, their columns and
	 * formulas.
	 */
	public JetRptNewTable createTable(String[] detailFields, String[] detailColumns, String[] detailFormulas);

	/**
	 * Applies tableInfo to table and tells what was added, replaced or deleted; last is the
	 * result of the format being undone, or null.
	 */
	public TableActionResult format(JetRptNewTable table, TableInfo tableInfo, TableActionResult last);

	public void formatCellInfo(JetRptNewTable table, TableCellInfo cellInfo);

	/**
	 * Takes properties and marks as Hashtables, with an isView flag.
	 */
	public void setFieldProps(JetRptField field, Hashtable properties, Hashtable marks, boolean isView);

	public int getRowNum(JetRptNewTable table);

	public int getColumnNum(JetRptNewTable table);

	public JetRptTableRowObject getTableRow(JetRptNewTable table, int row);

	public JetRptTableColumn getTableColumn(JetRptNewTable table, int column);

	/**
	 * The cell at row and column; a merged cell is returned for each position it covers.
	 */
	public JetRptTableCell getTableCell(JetRptNewTable table, int row, int column);

	/**
	 * Cells can be listed by row object or by column object, matching what getTableRow and
	 * getTableColumn return.
	 */
	public Vector getTableCells(JetRptTableRowObject row);

	public Vector getTableCells(JetRptTableColumn column);

	/**
	 * A row is placed by index and a section number, with above choosing the side; columns use
	 * isLeft the same way and may also take a width.
	 */
	public void insertRow(JetRptNewTable table, int row, int section, boolean above);

	public void removeRow(JetRptNewTable table, int row);

	public void insertColumn(JetRptNewTable table, int column, boolean isLeft);

	public void insertColumn(JetRptNewTable table, int column, boolean isLeft, int width);

	public void removeColumn(JetRptNewTable table, int column);

	/**
	 * Moves column by places columns, toward lower indexes when direction is true.
	 */
	public void moveColumn(JetRptNewTable table, int column, int places, boolean direction);

	public void pivotColumn(JetRptNewTable table, int from, int to);

	public boolean isHiddenColumn(JetRptNewTable table, int column);

	public void hideColumn(JetRptNewTable table, int column);

	public void showColumn(JetRptNewTable table, int column);

	public void hideColumns(JetRptNewTable table, int[] columns);

	public void showColumns(JetRptNewTable table, int[] columns);

	/**
	 * setColumnWidth and setRowHeight each carry an undoing flag next to the index and size.
	 */
	public void setColumnWidth(JetRptNewTable table, int column, int width, boolean undoing);

	public void setRowHeight(JetRptNewTable table, int row, int height, boolean undoing);

	public void setBorderWidth(JetRptNewTable table, int borderWidth);

	public void setHorizontal(JetRptNewTable table, boolean horizontal);

	/**
	 * merge takes any Vector of cells, while unMerge takes a single cell rather than a position.
	 */
	public void merge(Vector cells);

	public void unMerge(JetRptTableCell cell);

	public void addGroup(JetRptNewTable table, String groupBy, String blColumnName);

	/**
	 * addGroup and insertGroup each take either the table or an existing group as the anchor.
	 */
	public void addGroup(JetRptTableGroup group, String groupBy, String blColumnName);

	public void insertGroup(JetRptNewTable table, String groupBy, String blColumnName);

	/**
	 * Inserts a group next to group: before it when before is true, after it otherwise.
	 */
	public void insertGroup(JetRptTableGroup group, String groupBy, String blColumnName, boolean before);

	public void removeGroup(JetRptTableGroup group);

	/**
	 * Takes the two groups and a boolean flag.
	 */
	public void pivotGroup(JetRptTableGroup group1, JetRptTableGroup group2, boolean flag);

	public void drillTo(JetRptTableGroup group, String groupBy, String blColumnName);

	/**
	 * The table that holds the group panel, or null.
	 */
	public JetRptNewTable getTable(JetRptGroupPanel groupPanel);

	/**
	 * These two match getGroupPanelInstNames and getGroupByName in SectionObjectLogic, with the
	 * table in place of the section object.
	 */
	public Vector getGroupPanelInstNames(JetRptNewTable table);

	public String getGroupByName(JetRptNewTable table, String groupPanelInstName);
}
