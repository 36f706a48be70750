/*
 * Builds and edits report tables that pair a grid with a tree of row objects. The grid holds
 * columns in one column group and grid rows in one row group. The tree holds a header, nested
 * groups (each with a group header and footer), details and a footer, and its cells hold report
 * fields. Row edits change the row objects and then call layoutRows, which rebuilds the grid rows,
 * renumbers each cell's y index and re-sums the table height. Column edits instead shift or resize
 * cells by x index and adjust the table width directly. New cells take ids from the shared counter
 * lastCellId, so every method that adds cells to an existing table first calls startIds. The
 * TableInfo-driven methods walk the info tree with collectGroups and then build or reconcile
 * groups, detail columns, footer totals, style and cell formats.
 */
package jet.reportLogic.objectLogic;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.controls.JetProperty;
import jet.controls.JetReference;
import jet.report.JetRptDBField;
import jet.report.JetRptField;
import jet.report.JetRptGroupPanel;
import jet.report.JetRptObject;
import jet.report.JetRptTextField;
import jet.report.table.JetRptNewTable;
import jet.report.table.JetRptTableCell;
import jet.report.table.JetRptTableColGroup;
import jet.report.table.JetRptTableColumn;
import jet.report.table.JetRptTableDetail;
import jet.report.table.JetRptTableFooter;
import jet.report.table.JetRptTableGrid;
import jet.report.table.JetRptTableGroup;
import jet.report.table.JetRptTableGroupFooter;
import jet.report.table.JetRptTableGroupHeader;
import jet.report.table.JetRptTableHeader;
import jet.report.table.JetRptTableRow;
import jet.report.table.JetRptTableRowGroup;
import jet.report.table.JetRptTableRowObject;
import jet.reportLogic.action.TableActionResult;
import jet.reportLogic.objectInfo.DetailInfo;
import jet.reportLogic.objectInfo.DisplayFieldInfo;
import jet.reportLogic.objectInfo.GroupInfo;
import jet.reportLogic.objectInfo.TableCellInfo;
import jet.reportLogic.objectInfo.TableInfo;

/**
 * The logic of tables. A table holds its grid (one column group of columns, one row group of
 * rows), its header, its groups (each with a group header and footer around what it groups),
 * its details and its footer. The rows of the grid refer to the row objects in the order they
 * show (header, group headers, details, group footers, footer); a cell sits in a row object at
 * a column (x) and row (y) and may span more columns and rows. After a change of the rows the
 * grid rows are laid out again from the row objects.
 */
class TableLogicImpl extends DataContainerLogicImpl implements TableLogic
{

	/** Width (in units) of a new column when none is given. */
	private static final int DEFAULT_COLUMN_WIDTH = 4800;
	/** Height (in units) of a new row. */
	private static final int DEFAULT_ROW_HEIGHT = 1037;

	/**
	 * Nothing is set up here; basicComponentLogic and simpleComponentLogic, used throughout, are
	 * inherited rather than declared in this class.
	 */
	TableLogicImpl()
	{
	}

	// ---- creation ----

	public JetRptNewTable createTable(TableInfo tableInfo)
	{
		Vector groups = new Vector();
		// collectGroups fills groups with the first group info of each nesting level, outermost
		// first, and hands back the first detail info it meets.
		DetailInfo detail = collectGroups(tableInfo, groups);
		Vector fields = detail == null ? null : detail.getDisplayInfos();
		// One column per detail field, never fewer than one: three detail fields give three
		// columns, while a missing detail or an empty field list gives one empty column.
		int columns = fields == null || fields.size() == 0 ? 1 : fields.size();
		// The table is built with one detail row and no groups. Each addGroup below then wraps the
		// details as the new innermost group, so the outer-first order from collectGroups becomes
		// the nesting order.
		JetRptNewTable table = createTable(1, columns, 0, tableInfo.isHorizontal());
		for(int i = 0; i < groups.size(); i++)
		{
			GroupInfo gi = (GroupInfo)groups.get(i);
			// The group field name serves as both the group-by value and the blColumnName.
			addGroup(table, gi.getGroupFieldName(), gi.getGroupFieldName());
		}
		Vector titles = tableInfo.getHeaderInfo() == null ? null : tableInfo.getHeaderInfo().getDisplayInfos();
		for(int i = 0; fields != null && i < fields.size(); i++)
		{
			DisplayFieldInfo fi = (DisplayFieldInfo)fields.get(i);
			// Titles are matched to fields by position, and the field's own display name fills any
			// gap. For example, three fields and two header titles give the third column the third
			// field's display name.
			String title = titles != null && i < titles.size() ? ((DisplayFieldInfo)titles.get(i)).getDisplayName() : fi.getDisplayName();
			placeColumnFields(table, i, fi.getFieldName(), title);
		}
		Vector totals = tableInfo.getFooterInfo() == null ? null : tableInfo.getFooterInfo().getDisplayInfos();
		JetRptTableRowObject footer = table.getTableFooter();
		// Totals go only into the first columns footer cells; extra totals are dropped, and a
		// column with no covering footer cell or a total with no name is skipped.
		for(int i = 0; footer != null && totals != null && i < totals.size() && i < columns; i++)
		{
			String name = ((DisplayFieldInfo)totals.get(i)).getFieldName();
			JetRptTableCell cell = cellAt(footer, i);
			if(name != null && cell != null)
			{
				basicComponentLogic.add(cell, simpleComponentLogic.createSimpleField(name, SimpleComponentLogic.FIELD_SIMPLE_DBFIELD));
				// Sizes the new footer field to the width of the columns the cell spans and to the
				// footer row's height.
				fitFields(table, footer, cell);
			}
		}
		if(tableInfo.getStyle() != null)
			table.styleFile.set(tableInfo.getStyle());
		// styleInherit is always written, while styleFile is written only when a style is given,
		// so a null style leaves the new table's own value in place.
		table.styleInherit.set(tableInfo.isStyleInherit());
		if(tableInfo.getCellsInfo() != null)
			formatCellInfo(table, tableInfo.getCellsInfo());
		return table;
	}

	/**
	 * A table with a header row, rows detail rows and a footer row, columns columns, and groups
	 * groups nested one in the other around the details.
	 */
	public JetRptNewTable createTable(int rows, int columns, int groups, boolean horizontal)
	{
		JetRptNewTable table = new JetRptNewTable();
		table.setEditable();
		table.horizontal.set(horizontal);
		// Restarts the shared id counter so this new table numbers its cells from 1; fillRow and
		// newGroup draw ids from it through newCell.
		lastCellId = 0;
		JetRptTableGrid grid = new JetRptTableGrid();
		grid.setEditable();
		basicComponentLogic.add(table, grid);
		JetRptTableColGroup colGroup = new JetRptTableColGroup();
		colGroup.setEditable();
		basicComponentLogic.add(grid, colGroup);
		// At least one column is made even when columns is zero or negative.
		for(int i = 0; i < Math.max(columns, 1); i++)
			basicComponentLogic.add(colGroup, newColumn(DEFAULT_COLUMN_WIDTH));
		JetRptTableRowGroup rowGroup = new JetRptTableRowGroup();
		rowGroup.setEditable();
		basicComponentLogic.add(grid, rowGroup);

		// The header goes in first and the footer last, so the groups and details added in between
		// sit between them in showing order.
		basicComponentLogic.add(table, fillRow(new JetRptTableHeader(), columns));
		JetContainable parent = table;
		// Each group goes before its parent's footers and then becomes the parent. The first group
		// lands at the table's end because the footer is not added yet, and later groups land
		// between their parent's header and footer, so the groups nest one inside the other.
		for(int i = 0; i < groups; i++)
		{
			JetRptTableGroup group = newGroup(columns, null, null);
			basicComponentLogic.add(parent, group, indexBeforeFooters(parent));
			parent = group;
		}
		// Details go into the innermost parent before its group footer. For example, rows 2 and
		// groups 1 give the table children grid, header, group{group header, detail, detail, group
		// footer}, footer.
		for(int i = 0; i < Math.max(rows, 1); i++)
			basicComponentLogic.add(parent, fillRow(new JetRptTableDetail(), columns), indexBeforeFooters(parent));
		basicComponentLogic.add(table, fillRow(new JetRptTableFooter(), columns));
		// Creates one grid row per row object (six in the example above), sets each cell's y index
		// and sets the table height to the sum of the row heights.
		layoutRows(table);
		table.width.setUnitValue(Math.max(columns, 1) * DEFAULT_COLUMN_WIDTH);
		return table;
	}

	/**
	 * Fields come first and formulas follow, and titles from detailColumns are matched by position
	 * over that combined list. For example, two fields, one formula and the titles ["A"] give the
	 * titles A, the second field's name and the formula's name.
	 */
	public JetRptNewTable createTable(String[] detailFields, String[] detailColumns, String[] detailFormulas)
	{
		Vector names = new Vector();
		for(int i = 0; detailFields != null && i < detailFields.length; i++)
			names.add(detailFields[i]);
		for(int i = 0; detailFormulas != null && i < detailFormulas.length; i++)
			names.add(detailFormulas[i]);
		JetRptNewTable table = createTable(1, Math.max(names.size(), 1), 0, false);
		for(int i = 0; i < names.size(); i++)
		{
			String title = detailColumns != null && i < detailColumns.length && detailColumns[i] != null ? detailColumns[i] : (String)names.get(i);
			placeColumnFields(table, i, (String)names.get(i), title);
		}
		return table;
	}

	private JetRptTableColumn newColumn(int width)
	{
		JetRptTableColumn column = new JetRptTableColumn();
		column.setEditable();
		column.colWidth.setUnitValue(width);
		return column;
	}

	private JetRptTableRowObject fillRow(JetRptTableRowObject row, int columns)
	{
		row.setEditable();
		// Every new row object starts at the default height and gets one single cell per column.
		row.height.setUnitValue(DEFAULT_ROW_HEIGHT);
		for(int i = 0; i < Math.max(columns, 1); i++)
			row.addTableCell(newCell(i, 0));
		return row;
	}

	/** The last cell id given out; startIds sets it to the highest id a table has. */
	private int lastCellId = 0;

	private void startIds(JetObject table)
	{
		// lastCellId is shared by every table this instance edits, so without this step a new cell
		// could reuse an id already in the table, and formatCellInfo matches formats to cells by
		// id. An empty table gives 0, so the first new id is 1.
		lastCellId = maxCellId(table);
	}

	private int maxCellId(JetObject obj)
	{
		int max = obj instanceof JetRptTableCell ? ((JetRptTableCell)obj).getId() : 0;
		Vector children = obj.getChildren();
		// The search descends only through row objects, groups and cells; the grid and the cell
		// contents are not searched.
		for(int i = 0; children != null && i < children.size(); i++)
			if(children.elementAt(i) instanceof JetRptTableRowObject || children.elementAt(i) instanceof JetRptTableGroup
				|| children.elementAt(i) instanceof JetRptTableCell)
				max = Math.max(max, maxCellId((JetObject)children.elementAt(i)));
		return max;
	}

	/** A one grid cell cell at x, y with the next id of the table being edited. */
	private JetRptTableCell newCell(int x, int y)
	{
		JetRptTableCell cell = new JetRptTableCell(x, y, 1, 1);
		cell.setEditable();
		// The counter is increased before use, so ids handed out are always above the value
		// startIds found.
		cell.setId(++lastCellId);
		return cell;
	}

	private JetRptTableGroup newGroup(int columns, String groupBy, String blColumnName)
	{
		JetRptTableGroup group = new JetRptTableGroup();
		group.setEditable();
		if(groupBy != null)
			group.groupBy.set(groupBy);
		if(blColumnName != null)
			group.blColumnName.set(blColumnName);
		// The header is added before the footer, so indexBeforeFooters on a fresh group returns 1,
		// which places any later content between the two.
		basicComponentLogic.add(group, fillRow(new JetRptTableGroupHeader(), columns));
		basicComponentLogic.add(group, fillRow(new JetRptTableGroupFooter(), columns));
		return group;
	}

	/** The index in parent before its first footer (the end when it has none). */
	private int indexBeforeFooters(JetContainable parent)
	{
		Vector children = parent.getChildren();
		// Returns the position of the first footer or group footer. For example, a group with
		// [group header, detail, group footer] gives 2, and a table with [grid, header] and no
		// footer yet gives 2, its end.
		for(int i = 0; children != null && i < children.size(); i++)
			if(children.elementAt(i) instanceof JetRptTableFooter || children.elementAt(i) instanceof JetRptTableGroupFooter)
				return i;
		return children == null ? 0 : children.size();
	}

	/**
	 * Puts a title in the header cell and a data base field in the detail cells of column.
	 */
	private void placeColumnFields(JetRptNewTable table, int column, String fieldName, String title)
	{
		// Walks the row objects in showing order; only header and detail cells receive a field,
		// but every cell found in the column is refitted.
		Vector rows = rowObjects(table);
		for(int i = 0; i < rows.size(); i++)
		{
			JetRptTableRowObject row = (JetRptTableRowObject)rows.elementAt(i);
			JetRptTableCell cell = cellAt(row, column);
			if(cell == null)
				continue;
			// Header rows get a text field holding the title, and detail rows get a data base
			// field; group headers, group footers and the footer get nothing here.
			if(row instanceof JetRptTableHeader && title != null)
				basicComponentLogic.add(cell, simpleComponentLogic.createSimpleField(title, SimpleComponentLogic.FIELD_SIMPLE_TEXTFIELD));
			else if(row instanceof JetRptTableDetail && fieldName != null)
				basicComponentLogic.add(cell, simpleComponentLogic.createSimpleField(fieldName, SimpleComponentLogic.FIELD_SIMPLE_DBFIELD));
			fitFields(table, row, cell);
		}
	}

	/** The fields of the cell take its size: the width of the columns it spans, the height of its row. */
	private void fitFields(JetRptNewTable table, JetRptTableRowObject row, JetRptTableCell cell)
	{
		int width = 0;
		// Sums the widths of the spanned columns, stopping at the table's last column. For
		// example, a cell at x 1 spanning 2 columns, in a table with column widths 4800, 3000 and
		// 2000, gets 5000. A colNum of 0 counts as 1.
		for(int i = cell.getXIndex(); i < cell.getXIndex() + Math.max(cell.getColNum(), 1) && i < table.getColumNum(); i++)
			width += table.getTableColumn(i).colWidth.getUnit();
		Vector children = cell.getChildren();
		for(int i = 0; i < children.size(); i++)
		{
			if(children.elementAt(i) instanceof JetRptField)
			{
				((JetRptField)children.elementAt(i)).width.setUnitValue(width);
				((JetRptField)children.elementAt(i)).height.setUnitValue(row.height.getUnit());
			}
		}
	}

	// ---- the rows ----

	/** The row objects of the table in the order they show. */
	private Vector rowObjects(JetRptNewTable table)
	{
		Vector result = new Vector();
		collectRowObjects(table, result);
		return result;
	}

	private void collectRowObjects(JetObject parent, Vector result)
	{
		Vector children = parent.getChildren();
		// Depth-first: row objects are taken in child order, and a group is expanded in place, so
		// its header, inner content and footer follow each other in order. Other children such as
		// the grid are skipped.
		for(int i = 0; children != null && i < children.size(); i++)
		{
			Object child = children.elementAt(i);
			if(child instanceof JetRptTableRowObject)
				result.add(child);
			else if(child instanceof JetRptTableGroup)
				collectRowObjects((JetObject)child, result);
		}
	}

	/**
	 * Lays the grid rows out again from the row objects, and gives the cells of each row object
	 * that row.
	 */
	private void layoutRows(JetRptNewTable table)
	{
		JetRptTableGrid grid = table.getTableGrid();
		Vector rowGroups = grid.getTableRowGroups();
		JetRptTableRowGroup rowGroup;
		// Only the first row group is used, and one is made when the grid has none.
		if(rowGroups.size() == 0)
		{
			rowGroup = new JetRptTableRowGroup();
			rowGroup.setEditable();
			basicComponentLogic.add(grid, rowGroup);
		}
		else
			rowGroup = (JetRptTableRowGroup)rowGroups.elementAt(0);
		// A copy is iterated because removing the grid rows changes the row group's own child
		// list.
		Vector old = (Vector)rowGroup.getChildren().clone();
		for(int i = 0; i < old.size(); i++)
		{
			JetRptTableRow row = (JetRptTableRow)old.elementAt(i);
			// Each old grid row is unlinked from the row object it refers to before it goes, so
			// the row object no longer lists it as a referencer.
			if(row.getRow() != null)
				row.getRow().removeReferencer(row);
			basicComponentLogic.remove(row);
		}
		Vector rows = rowObjects(table);
		int height = 0;
		for(int i = 0; i < rows.size(); i++)
		{
			JetRptTableRowObject rowObj = (JetRptTableRowObject)rows.elementAt(i);
			JetRptTableRow row = new JetRptTableRow(rowObj);
			row.setEditable();
			basicComponentLogic.add(rowGroup, row);
			Vector cells = rowObj.getTableCells();
			// Every cell of a row object gets that row object's position as its y index, so a cell
			// always starts in its own row object's grid row.
			for(int j = 0; j < cells.size(); j++)
				((JetRptTableCell)cells.elementAt(j)).setYIndex(i);
			// The table height is the sum of the row object heights, for example a header, one
			// detail and a footer of 1037 each give 3111.
			height += rowObj.height.getUnit();
		}
		table.height.setUnitValue(height);
	}

	public int getRowNum(JetRptNewTable table)
	{
		return table.getRowNum();
	}

	public int getColumnNum(JetRptNewTable table)
	{
		return table.getColumNum();
	}

	public JetRptTableRowObject getTableRow(JetRptNewTable table, int row)
	{
		Vector rows = rowObjects(table);
		// The row index is a position in showing order; an index outside the range gives null,
		// which callers treat as nothing to do.
		return row >= 0 && row < rows.size() ? (JetRptTableRowObject)rows.elementAt(row) : null;
	}

	public JetRptTableColumn getTableColumn(JetRptNewTable table, int column)
	{
		// An index outside the table's columns gives null.
		return column >= 0 && column < table.getColumNum() ? table.getTableColumn(column) : null;
	}

	/** The cell of row that covers column, or null. */
	private JetRptTableCell cellAt(JetRptTableRowObject row, int column)
	{
		Vector cells = row.getTableCells();
		for(int i = 0; i < cells.size(); i++)
		{
			JetRptTableCell cell = (JetRptTableCell)cells.elementAt(i);
			// Finds the first cell of this row object whose x range covers column, so a cell that
			// starts to the left and spans over it also counts; cells that span down from rows
			// above are not found.
			if(column >= cell.getXIndex() && column < cell.getXIndex() + Math.max(cell.getColNum(), 1))
				return cell;
		}
		return null;
	}

	/**
	 * The cell covering the grid cell at row and column, which may start in a row above.
	 */
	public JetRptTableCell getTableCell(JetRptNewTable table, int row, int column)
	{
		Vector rows = rowObjects(table);
		// Walks upward from the asked row, clamped to the last row, and returns the first cell
		// whose row span reaches the asked row. For example, asking for row 3 finds a cell in row
		// 1 with rowNum 3, because it covers rows 1 to 3. A negative row gives null.
		for(int r = Math.min(row, rows.size() - 1); r >= 0; r--)
		{
			JetRptTableCell cell = cellAt((JetRptTableRowObject)rows.elementAt(r), column);
			if(cell != null && row < r + Math.max(cell.getRowNum(), 1))
				return cell;
		}
		return null;
	}

	public Vector getTableCells(JetRptTableRowObject row)
	{
		return row.getTableCells();
	}

	/** The cells that cover the column. */
	public Vector getTableCells(JetRptTableColumn column)
	{
		Vector result = new Vector();
		JetRptNewTable table = (JetRptNewTable)basicComponentLogic.getAncestorComponentByClass(column, JetRptNewTable.class);
		if(table == null)
			return result;
		// The column's index in the grid, and cellAt on each row object, give only the cells that
		// start in that row; a cell spanning down is listed once, from its own row.
		int index = table.getTableGrid().getColIndex(column);
		Vector rows = rowObjects(table);
		for(int i = 0; i < rows.size(); i++)
		{
			JetRptTableCell cell = cellAt((JetRptTableRowObject)rows.elementAt(i), index);
			if(cell != null)
				result.add(cell);
		}
		return result;
	}

	/**
	 * A new row object like the one at row (a header, detail, footer ...) next to it, above or
	 * below; section, when 0 or more, is the column count to fill it with instead of the
	 * table's.
	 */
	public void insertRow(JetRptNewTable table, int row, int section, boolean above)
	{
		JetRptTableRowObject at = getTableRow(table, row);
		if(at == null)
			return;
		startIds(table);
		JetRptTableRowObject newRow;
		try
		{
			// The new row object has the same class as the one it is placed beside, made through
			// the no-argument constructor; if that fails, nothing changes.
			newRow = (JetRptTableRowObject)at.getClass().newInstance();
		}
		catch(Exception e)
		{
			return;
		}
		// startIds has already run above, so the new row's cells get fresh ids, one per current
		// column.
		fillRow(newRow, table.getColumNum());
		JetContainable parent = at.getParent();
		// The new row is inserted into the same parent as the old one, such as the table or a
		// group, so a detail inserted beside a detail stays inside the same group.
		int index = parent.getChildren().indexOf(at) + (above ? 0 : 1);
		basicComponentLogic.add(parent, newRow, index);
		layoutRows(table);
	}

	public void removeRow(JetRptNewTable table, int row)
	{
		JetRptTableRowObject at = getTableRow(table, row);
		if(at == null)
			return;
		// Removing the row object takes its cells and their fields with it, and the relayout then
		// closes the gap in the y indexes.
		basicComponentLogic.remove(at);
		layoutRows(table);
	}

	// ---- the columns ----

	private JetRptTableColGroup colGroup(JetRptNewTable table)
	{
		// The first column group of the grid is the one every column edit works on.
		return (JetRptTableColGroup)table.getTableGrid().getTableColGroups().elementAt(0);
	}

	public void insertColumn(JetRptNewTable table, int column, boolean isLeft)
	{
		JetRptTableColumn at = getTableColumn(table, column);
		// The new column copies the width of the column it is placed beside, or takes the default
		// width when that index is out of range.
		insertColumn(table, column, isLeft, at == null ? DEFAULT_COLUMN_WIDTH : at.colWidth.getUnit());
	}

	/**
	 * A new column left or right of column; the cells after it move right, a cell spanning the
	 * place grows by one, and the other rows get a new cell there.
	 */
	public void insertColumn(JetRptNewTable table, int column, boolean isLeft, int width)
	{
		startIds(table);
		// The index is clamped into 0 to the column count. For example, inserting right of column
		// 2 in a 3-column table gives 3, which appends, and inserting left of column 5 also gives
		// 3.
		int index = Math.max(0, Math.min(isLeft ? column : column + 1, table.getColumNum()));
		JetRptTableColGroup cg = colGroup(table);
		basicComponentLogic.add(cg, newColumn(width), index);
		Vector rows = rowObjects(table);
		for(int r = 0; r < rows.size(); r++)
		{
			JetRptTableRowObject row = (JetRptTableRowObject)rows.elementAt(r);
			Vector cells = row.getTableCells();
			// spanned marks a row whose cell already grows over the new column, and insertAt
			// tracks the list position of the first cell that moves right.
			boolean spanned = false;
			int insertAt = cells.size();
			for(int i = 0; i < cells.size(); i++)
			{
				JetRptTableCell cell = (JetRptTableCell)cells.elementAt(i);
				int x = cell.getXIndex();
				// Cells starting at or after the new index move one place right, and the new cell
				// will go before the first of them.
				if(x >= index)
				{
					cell.setXIndex(x + 1);
					insertAt = Math.min(insertAt, i);
				}
				else if(x + cell.getColNum() > index)
				{
					// A cell that starts before the index but reaches it grows by one. For
					// example, a cell at x 1 spanning 2 columns grows to span 3 when the index is
					// 2.
					cell.setColNum(cell.getColNum() + 1);
					spanned = true;
				}
			}
			// A row gets a new single cell only when none of its cells grew and no cell from a row
			// above spans down over that column. The new cell goes before the first moved cell, or
			// at the end of the row's children when none moved, and its y is the row's position.
			if(!spanned && !coveredFromAbove(rows, r, index))
				row.addTableCell(newCell(index, r), row.getChildren().indexOf(insertAt < cells.size() ? cells.elementAt(insertAt) : null) < 0 ? row.getChildren().size() : row.getChildren().indexOf(cells.elementAt(insertAt)));
		}
		// Only the width changes; the row heights stay the same.
		table.width.setUnitValue(table.width.getUnit() + width);
	}

	/** Whether a cell of a row above r spans down over r at column. */
	private boolean coveredFromAbove(Vector rows, int r, int column)
	{
		// Walks up from the row above r; a cell found in row i covers r when r < i + rowNum. For
		// example, a cell in row 0 with rowNum 2 covers row 1.
		for(int i = r - 1; i >= 0; i--)
		{
			JetRptTableCell cell = cellAt((JetRptTableRowObject)rows.elementAt(i), column);
			if(cell != null && r < i + Math.max(cell.getRowNum(), 1))
				return true;
		}
		return false;
	}

	/**
	 * Removes the column; its one-column cells go, spanning cells shrink, later cells move left.
	 */
	public void removeColumn(JetRptNewTable table, int column)
	{
		JetRptTableColumn at = getTableColumn(table, column);
		if(at == null)
			return;
		// The width is read before the column is removed, so the table can shrink by it
		// afterwards.
		int width = at.colWidth.getUnit();
		basicComponentLogic.remove(at);
		Vector rows = rowObjects(table);
		for(int r = 0; r < rows.size(); r++)
		{
			// A copy of the cell list is iterated because one-column cells are removed from the
			// row during the loop.
			Vector cells = (Vector)((JetRptTableRowObject)rows.elementAt(r)).getTableCells().clone();
			for(int i = 0; i < cells.size(); i++)
			{
				JetRptTableCell cell = (JetRptTableCell)cells.elementAt(i);
				int x = cell.getXIndex();
				// Cells after the removed column move one place left. A cell that starts at or
				// before the column and reaches it is either removed together with its contents
				// when it is one column wide, or made one column narrower; for example, x 0 with
				// colNum 3 becomes colNum 2 when column 1 goes.
				if(x > column)
					cell.setXIndex(x - 1);
				else if(x + cell.getColNum() > column)
				{
					if(cell.getColNum() <= 1)
						basicComponentLogic.remove(cell);
					else
						cell.setColNum(cell.getColNum() - 1);
				}
			}
		}
		// The table width never drops below zero.
		table.width.setUnitValue(Math.max(0, table.width.getUnit() - width));
	}

	/**
	 * Moves the column places columns toward the lower indexes (direction true) or the higher
	 * ones.
	 */
	public void moveColumn(JetRptNewTable table, int column, int places, boolean direction)
	{
		// direction true moves toward the left. For example, n 5, column 1, places 2 and direction
		// false give to 3 and newIndex [0,3,1,2,4], so columns 2 and 3 slide one place left. An
		// out-of-range or zero move changes nothing.
		int to = direction ? column - places : column + places;
		int n = table.getColumNum();
		if(column < 0 || column >= n || to < 0 || to >= n || to == column)
			return;
		int[] newIndex = new int[n];
		for(int i = 0; i < n; i++)
		{
			if(i == column)
				newIndex[i] = to;
			else if(column < to && i > column && i <= to)
				newIndex[i] = i - 1;
			else if(column > to && i >= to && i < column)
				newIndex[i] = i + 1;
			else
				newIndex[i] = i;
		}
		permuteColumns(table, newIndex);
	}

	public void pivotColumn(JetRptNewTable table, int from, int to)
	{
		int n = table.getColumNum();
		if(from < 0 || from >= n || to < 0 || to >= n || from == to)
			return;
		int[] newIndex = new int[n];
		// Only the two columns trade places. For example, from 0 and to 2 give [2,1,0].
		for(int i = 0; i < n; i++)
			newIndex[i] = i == from ? to : (i == to ? from : i);
		permuteColumns(table, newIndex);
	}

	/**
	 * Puts column i at newIndex[i], with the one-column cells; a cell spanning columns stays.
	 */
	private void permuteColumns(JetRptNewTable table, int[] newIndex)
	{
		JetRptTableColGroup cg = colGroup(table);
		int n = newIndex.length;
		// columns[newIndex[i]] receives column i, so newIndex must be a permutation of 0 to n-1,
		// which both callers build.
		JetRptTableColumn[] columns = new JetRptTableColumn[n];
		for(int i = 0; i < n; i++)
			columns[newIndex[i]] = table.getTableColumn(i);
		// All columns are taken out and then re-added in their new order, so the column group ends
		// up in exactly the order of the columns array.
		for(int i = 0; i < n; i++)
			basicComponentLogic.remove(columns[i]);
		for(int i = 0; i < n; i++)
			basicComponentLogic.add(cg, columns[i], i);
		Vector rows = rowObjects(table);
		for(int r = 0; r < rows.size(); r++)
		{
			Vector cells = ((JetRptTableRowObject)rows.elementAt(r)).getTableCells();
			for(int i = 0; i < cells.size(); i++)
			{
				JetRptTableCell cell = (JetRptTableCell)cells.elementAt(i);
				// Only one-column cells follow their column; a wider cell keeps its x and span, so
				// after the move it covers whichever columns now sit there. The order of the row's
				// cell list is left as it was.
				if(cell.getColNum() <= 1 && cell.getXIndex() < n)
					cell.setXIndex(newIndex[cell.getXIndex()]);
			}
		}
	}

	public boolean isHiddenColumn(JetRptNewTable table, int column)
	{
		JetRptTableColumn c = getTableColumn(table, column);
		// A column index outside the range reads as not hidden.
		return c != null && c.hide.get();
	}

	public void hideColumn(JetRptNewTable table, int column)
	{
		JetRptTableColumn c = getTableColumn(table, column);
		if(c != null)
			c.hide.set(true);
	}

	public void showColumn(JetRptNewTable table, int column)
	{
		JetRptTableColumn c = getTableColumn(table, column);
		if(c != null)
			c.hide.set(false);
	}

	public void hideColumns(JetRptNewTable table, int[] columns)
	{
		// A null array does nothing, and each index is range-checked by hideColumn or showColumn.
		for(int i = 0; columns != null && i < columns.length; i++)
			hideColumn(table, columns[i]);
	}

	public void showColumns(JetRptNewTable table, int[] columns)
	{
		for(int i = 0; columns != null && i < columns.length; i++)
			showColumn(table, columns[i]);
	}

	/**
	 * The table's width follows the change of the column's width.
	 */
	public void setColumnWidth(JetRptNewTable table, int column, int width, boolean undoing)
	{
		JetRptTableColumn c = getTableColumn(table, column);
		if(c == null)
			return;
		int old = c.colWidth.getUnit();
		c.colWidth.setUnitValue(width);
		// The table width changes by the difference and never drops below zero. For example,
		// narrowing a column from 4800 to 3000 takes 1800 off the table width.
		table.width.setUnitValue(Math.max(0, table.width.getUnit() + width - old));
		// Every cell covering the column in each row, including one that starts further left and
		// spans over it, has its fields resized to the new total span width.
		Vector rows = rowObjects(table);
		for(int i = 0; i < rows.size(); i++)
		{
			JetRptTableCell cell = cellAt((JetRptTableRowObject)rows.elementAt(i), column);
			if(cell != null)
				fitFields(table, (JetRptTableRowObject)rows.elementAt(i), cell);
		}
	}

	public void setRowHeight(JetRptNewTable table, int row, int height, boolean undoing)
	{
		JetRptTableRowObject r = getTableRow(table, row);
		if(r == null)
			return;
		int old = r.height.getUnit();
		r.height.setUnitValue(height);
		// The table height changes by the difference, and the fields of every cell in the row take
		// the new height.
		table.height.setUnitValue(Math.max(0, table.height.getUnit() + height - old));
		for(int i = 0; i < r.getTableCells().size(); i++)
			fitFields(table, r, (JetRptTableCell)r.getTableCells().elementAt(i));
	}

	public void setBorderWidth(JetRptNewTable table, int borderWidth)
	{
		table.borderWidth.setUnitValue(borderWidth);
	}

	public void setHorizontal(JetRptNewTable table, boolean horizontal)
	{
		table.horizontal.set(horizontal);
	}

	// ---- merging ----

	/**
	 * The top left cell of the cells grows over the block they cover; the others go, their
	 * contents moving into it.
	 */
	public void merge(Vector cells)
	{
		if(cells == null || cells.size() < 2)
			return;
		JetRptTableCell first = null;
		// Builds the bounding box of all spans, with maxX and maxY inclusive, and picks as the
		// survivor the cell with the smallest y, or the smallest x when y ties. For example,
		// single cells at (0,0), (1,0) and (0,1) give a box from x 0 to 1 and y 0 to 1, so (0,0)
		// becomes 2 by 2.
		int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = -1, maxY = -1;
		for(int i = 0; i < cells.size(); i++)
		{
			JetRptTableCell cell = (JetRptTableCell)cells.get(i);
			if(cell == null)
				continue;
			minX = Math.min(minX, cell.getXIndex());
			minY = Math.min(minY, cell.getYIndex());
			maxX = Math.max(maxX, cell.getXIndex() + Math.max(cell.getColNum(), 1) - 1);
			maxY = Math.max(maxY, cell.getYIndex() + Math.max(cell.getRowNum(), 1) - 1);
			// Null entries are skipped, and when every entry is null nothing changes.
			if(first == null || cell.getYIndex() < first.getYIndex()
				|| (cell.getYIndex() == first.getYIndex() && cell.getXIndex() < first.getXIndex()))
				first = cell;
		}
		if(first == null)
			return;
		for(int i = 0; i < cells.size(); i++)
		{
			JetRptTableCell cell = (JetRptTableCell)cells.get(i);
			if(cell == null || cell == first)
				continue;
			// A copy is iterated because the contents are moved one at a time; they are added
			// after the surviving cell's own contents.
			Vector contents = (Vector)cell.getChildren().clone();
			for(int j = 0; j < contents.size(); j++)
			{
				JetObject content = (JetObject)contents.elementAt(j);
				basicComponentLogic.remove(content);
				basicComponentLogic.add(first, content);
			}
			// The emptied cell leaves its row object.
			basicComponentLogic.remove(cell);
		}
		// The survivor's span is taken from the box, not from the count of cells, so a block with
		// a gap still spans the whole box.
		first.setColNum(maxX - minX + 1);
		first.setRowNum(maxY - minY + 1);
	}

	/**
	 * The cell covers its own grid cell again; each other grid cell it covered gets a new cell.
	 */
	public void unMerge(JetRptTableCell cell)
	{
		if(cell == null)
			return;
		JetRptNewTable table = (JetRptNewTable)basicComponentLogic.getAncestorComponentByClass(cell, JetRptNewTable.class);
		if(table == null)
			return;
		// The table is needed to find the row objects and to restart the id counter above the
		// table's highest id before any cell is created.
		startIds(table);
		Vector rows = rowObjects(table);
		// The old spans are saved, with 0 counted as 1, before the cell shrinks back to one grid
		// cell.
		int x0 = cell.getXIndex(), y0 = cell.getYIndex();
		int cols = Math.max(cell.getColNum(), 1), rowSpan = Math.max(cell.getRowNum(), 1);
		cell.setColNum(1);
		cell.setRowNum(1);
		// Every other grid position of the old span gets a new single cell, appended to the row
		// object at that y; rows past the table's end are skipped.
		for(int y = y0; y < y0 + rowSpan && y < rows.size(); y++)
		{
			JetRptTableRowObject row = (JetRptTableRowObject)rows.elementAt(y);
			for(int x = x0; x < x0 + cols; x++)
			{
				if(x == x0 && y == y0)
					continue;
				row.addTableCell(newCell(x, y));
			}
		}
	}

	// ---- groups ----

	/** The innermost group of the table (the one whose content holds the details), or null. */
	private JetRptTableGroup innermostGroup(JetObject parent)
	{
		// Follows the first group child at each level and returns the deepest one reached, or null
		// when parent holds no group.
		Vector children = parent.getChildren();
		for(int i = 0; children != null && i < children.size(); i++)
		{
			if(children.elementAt(i) instanceof JetRptTableGroup)
			{
				JetRptTableGroup inner = innermostGroup((JetObject)children.elementAt(i));
				return inner != null ? inner : (JetRptTableGroup)children.elementAt(i);
			}
		}
		return null;
	}

	/**
	 * Puts a new group inside parent around all that parent groups (its groups and details).
	 */
	private JetRptTableGroup wrapContent(JetRptNewTable table, JetContainable parent, String groupBy, String blColumnName)
	{
		// Restarts ids before newGroup creates the header and footer cells.
		startIds(table);
		JetRptTableGroup group = newGroup(table.getColumNum(), groupBy, blColumnName);
		// Works on a copy because moving children changes parent's list. Groups and details move
		// into the new group in their order, each placed before its group footer.
		Vector children = (Vector)parent.getChildren().clone();
		int index = -1;
		for(int i = 0; i < children.size(); i++)
		{
			Object child = children.elementAt(i);
			if(child instanceof JetRptTableGroup || child instanceof JetRptTableDetail)
			{
				// The new group takes the place where the first moved child stood. For example, a
				// table with [grid, header, detail, footer] puts the new group at 2, giving [grid,
				// header, group{group header, detail, group footer}, footer].
				if(index < 0)
					index = parent.getChildren().indexOf(child);
				basicComponentLogic.remove((JetObject)child);
				basicComponentLogic.add(group, (JetObject)child, indexBeforeFooters(group));
			}
		}
		// When nothing was moved, the empty group goes before parent's footers.
		basicComponentLogic.add(parent, group, index < 0 ? indexBeforeFooters(parent) : index);
		layoutRows(table);
		return group;
	}

	/** A new innermost group. */
	public void addGroup(JetRptNewTable table, String groupBy, String blColumnName)
	{
		// Wrapping the contents of the innermost group, or of the table when it has no groups,
		// makes the new group the innermost one, directly around the details.
		JetRptTableGroup inner = innermostGroup(table);
		wrapContent(table, inner == null ? (JetContainable)table : inner, groupBy, blColumnName);
	}

	/** A new group inside group, around what group holds. */
	public void addGroup(JetRptTableGroup group, String groupBy, String blColumnName)
	{
		JetRptNewTable table = tableOf(group);
		// A group outside any table is left alone.
		if(table != null)
			wrapContent(table, group, groupBy, blColumnName);
	}

	/** A new outermost group. */
	public void insertGroup(JetRptNewTable table, String groupBy, String blColumnName)
	{
		// Wrapping the table's own contents makes the new group the outermost one.
		wrapContent(table, table, groupBy, blColumnName);
	}

	/**
	 * A new group around group (before) or inside it (after).
	 */
	public void insertGroup(JetRptTableGroup group, String groupBy, String blColumnName, boolean before)
	{
		JetRptNewTable table = tableOf(group);
		if(table == null)
			return;
		if(!before)
		{
			wrapContent(table, group, groupBy, blColumnName);
			return;
		}
		// For before, group moves into the body of a fresh group, and that fresh group takes
		// group's old position in its parent.
		JetContainable parent = group.getParent();
		int index = parent.getChildren().indexOf(group);
		startIds(table);
		JetRptTableGroup outer = newGroup(table.getColumNum(), groupBy, blColumnName);
		basicComponentLogic.remove(group);
		basicComponentLogic.add(outer, group, indexBeforeFooters(outer));
		basicComponentLogic.add(parent, outer, index);
		layoutRows(table);
	}

	/**
	 * The group's header and footer go; what it grouped takes its place.
	 */
	public void removeGroup(JetRptTableGroup group)
	{
		// The table is looked up while the group is still attached, because tableOf climbs the
		// ancestors.
		JetRptNewTable table = tableOf(group);
		JetContainable parent = group.getParent();
		if(parent == null)
			return;
		int index = parent.getChildren().indexOf(group);
		// The group's own header and footer are discarded with it. Its nested groups and details
		// move into parent in their order, starting at the group's old position.
		Vector children = (Vector)group.getChildren().clone();
		basicComponentLogic.remove(group);
		for(int i = 0; i < children.size(); i++)
		{
			Object child = children.elementAt(i);
			if(child instanceof JetRptTableGroup || child instanceof JetRptTableDetail)
			{
				basicComponentLogic.remove((JetObject)child);
				basicComponentLogic.add(parent, (JetObject)child, index++);
			}
		}
		if(table != null)
			layoutRows(table);
	}

	/**
	 * Exchanges what the two groups group by; with flag, their headers and footers too.
	 */
	public void pivotGroup(JetRptTableGroup group1, JetRptTableGroup group2, boolean flag)
	{
		// The group-by values and the blColumnName values are swapped.
		String groupBy = group1.groupBy.get();
		String bl = group1.blColumnName.get();
		group1.groupBy.set(group2.groupBy.get());
		group1.blColumnName.set(group2.blColumnName.get());
		group2.groupBy.set(groupBy);
		group2.blColumnName.set(bl);
		// Without flag the row objects do not move, so no relayout is needed.
		if(!flag)
			return;
		swapRows(group1, group2, JetRptTableGroupHeader.class);
		swapRows(group1, group2, JetRptTableGroupFooter.class);
		JetRptNewTable table = tableOf(group1);
		if(table != null)
			layoutRows(table);
	}

	private void swapRows(JetRptTableGroup group1, JetRptTableGroup group2, Class type)
	{
		Vector rows1 = childrenOf(group1, type);
		Vector rows2 = childrenOf(group2, type);
		// Each group's rows of this type are replaced at the place where its first such row sat,
		// or before its footers when it has none. The indexes are taken before any removal, and
		// each insertion index is clamped to the current size.
		int index1 = rows1.size() > 0 ? group1.getChildren().indexOf(rows1.elementAt(0)) : indexBeforeFooters(group1);
		int index2 = rows2.size() > 0 ? group2.getChildren().indexOf(rows2.elementAt(0)) : indexBeforeFooters(group2);
		for(int i = 0; i < rows1.size(); i++)
			basicComponentLogic.remove((JetObject)rows1.elementAt(i));
		for(int i = 0; i < rows2.size(); i++)
			basicComponentLogic.remove((JetObject)rows2.elementAt(i));
		for(int i = 0; i < rows2.size(); i++)
			basicComponentLogic.add(group1, (JetObject)rows2.elementAt(i), Math.min(index1 + i, group1.getChildren().size()));
		for(int i = 0; i < rows1.size(); i++)
			basicComponentLogic.add(group2, (JetObject)rows1.elementAt(i), Math.min(index2 + i, group2.getChildren().size()));
	}

	private Vector childrenOf(JetObject parent, Class type)
	{
		Vector result = new Vector();
		Vector children = parent.getChildren();
		// Only direct children are matched, and they are returned in their order.
		for(int i = 0; children != null && i < children.size(); i++)
			if(type.isInstance(children.elementAt(i)))
				result.add(children.elementAt(i));
		return result;
	}

	public void drillTo(JetRptTableGroup group, String groupBy, String blColumnName)
	{
		// Only the two values change; the rows stay, so no relayout runs.
		group.groupBy.set(groupBy);
		group.blColumnName.set(blColumnName);
	}

	private JetRptNewTable tableOf(JetObject obj)
	{
		return (JetRptNewTable)basicComponentLogic.getAncestorComponentByClass(obj, JetRptNewTable.class);
	}

	public JetRptNewTable getTable(JetRptGroupPanel groupPanel)
	{
		return tableOf(groupPanel);
	}

	public Vector getGroupPanelInstNames(JetRptNewTable table)
	{
		Vector result = new Vector();
		Vector groups = table.getGroupPanels();
		// Names come in the order that getGroupPanels returns the panels.
		for(int i = 0; groups != null && i < groups.size(); i++)
			result.add(((JetRptGroupPanel)groups.elementAt(i)).getInstName());
		return result;
	}

	public String getGroupByName(JetRptNewTable table, String groupPanelInstName)
	{
		Vector groups = table.getGroupPanels();
		for(int i = 0; groups != null && i < groups.size(); i++)
		{
			JetRptGroupPanel group = (JetRptGroupPanel)groups.elementAt(i);
			if(group.getInstName().equals(groupPanelInstName))
				return group.groupBy.get();
		}
		return null;
	}

	/**
	 * Adds to groups the first group info of each level of tableInfo's tree, outermost first, and
	 * returns the first detail info met on the way, or null.
	 */
	private static DetailInfo collectGroups(TableInfo tableInfo, Vector groups)
	{
		DetailInfo detail = null;
		// Each level follows only its first group info and ignores later groups at the same level.
		// For example, children [A{B{D}}, C], where A and B are groups, C is a group and D is a
		// detail, give the groups [A, B] and the detail D. The detail is the first one found at
		// any level.
		Vector children = tableInfo.getChildren();
		while(children != null)
		{
			Vector next = null;
			for(int i = 0; i < children.size(); i++)
			{
				Object child = children.get(i);
				if(child instanceof GroupInfo && next == null)
				{
					groups.add(child);
					next = ((GroupInfo)child).getChildren();
				}
				else if(child instanceof DetailInfo && detail == null)
					detail = (DetailInfo)child;
			}
			// The walk ends when a level has no group to follow.
			children = next;
		}
		return detail;
	}

	// ---- formats ----

	/**
	 * Makes the table what tableInfo says: its groups (by position, the missing ones added, the
	 * extra ones removed), its detail fields (a column added for each field not shown yet, the
	 * columns of fields no longer wanted removed), its style and its cell formats.
	 */
	public TableActionResult format(JetRptNewTable table, TableInfo tableInfo, TableActionResult last)
	{
		// A given result is reused, so several format passes can collect their column changes in
		// one result.
		TableActionResult result = last == null ? new TableActionResult() : last;
		Vector infoGroups = new Vector();
		DetailInfo detail = collectGroups(tableInfo, infoGroups);
		Vector groups = table.getGroupPanels();
		// Info groups are matched by position to the table's group panels. Existing groups are
		// retargeted through drillTo, and extra infos are added as new innermost groups.
		for(int i = 0; i < infoGroups.size(); i++)
		{
			GroupInfo gi = (GroupInfo)infoGroups.get(i);
			if(i < groups.size())
				drillTo((JetRptTableGroup)groups.get(i), gi.getGroupFieldName(), gi.getGroupFieldName());
			else
				addGroup(table, gi.getGroupFieldName(), gi.getGroupFieldName());
		}
		// Table groups beyond the info's count are removed, starting from the last.
		for(int i = groups.size() - 1; i >= infoGroups.size(); i--)
			removeGroup((JetRptTableGroup)groups.get(i));

		if(detail != null && detail.getDisplayInfos() != null)
			formatDetail(table, detail.getDisplayInfos(), result);

		if(tableInfo.getStyle() != null)
			table.styleFile.set(tableInfo.getStyle());
		table.styleInherit.set(tableInfo.isStyleInherit());
		if(tableInfo.getCellsInfo() != null)
			formatCellInfo(table, tableInfo.getCellsInfo());
		return result;
	}

	private void formatDetail(JetRptNewTable table, Vector fieldInfos, TableActionResult result)
	{
		Vector wanted = new Vector();
		for(int i = 0; i < fieldInfos.size(); i++)
			wanted.add(((DisplayFieldInfo)fieldInfos.get(i)).getFieldName());
		JetRptTableDetail detailRow = null;
		Vector rows = rowObjects(table);
		int detailIndex = -1;
		// Only the first detail row in showing order is checked; a table without details is left
		// as it is.
		for(int i = 0; i < rows.size() && detailRow == null; i++)
		{
			if(rows.elementAt(i) instanceof JetRptTableDetail)
			{
				detailRow = (JetRptTableDetail)rows.elementAt(i);
				detailIndex = i;
			}
		}
		if(detailRow == null)
			return;
		Vector shown = new Vector();
		// Columns are walked right to left, so removing a column never shifts an index still to be
		// visited. Columns whose detail cell holds no data base field are kept. For example,
		// fields a, b and c with a and c wanted remove column 1 and record 1.
		for(int c = table.getColumNum() - 1; c >= 0; c--)
		{
			JetRptTableCell cell = cellAt(detailRow, c);
			String name = cell == null ? null : dbFieldName(cell);
			if(name == null)
				continue;
			if(wanted.contains(name))
				shown.add(name);
			else
			{
				// The recorded index is the column's position at the moment of removal.
				removeColumn(table, c);
				result.addDeletedClmIndex(c);
			}
		}
		// A wanted field that is not shown yet gets a new last column. A name listed twice gets
		// two columns, because shown is not updated in this loop.
		for(int i = 0; i < fieldInfos.size(); i++)
		{
			DisplayFieldInfo fi = (DisplayFieldInfo)fieldInfos.get(i);
			if(shown.contains(fi.getFieldName()))
				continue;
			int column = table.getColumNum();
			// Inserting right of the last column appends a column and copies that column's width.
			insertColumn(table, column - 1, false);
			placeColumnFields(table, column, fi.getFieldName(), fi.getDisplayName());
			result.addAddedClmIndex(column);
			JetRptTableCell cell = cellAt(detailRow, column);
			// The last child of the new detail cell is the field placeDetail just added, and it is
			// recorded with the detail row's position in showing order.
			if(cell != null && cell.getChildren().size() > 0)
				result.putField(detailIndex, cell.getChildren().lastElement());
		}
	}

	private String dbFieldName(JetRptTableCell cell)
	{
		Vector children = cell.getChildren();
		// Gives the column name of the first data base field in the cell, or null when it holds
		// none.
		for(int i = 0; i < children.size(); i++)
			if(children.elementAt(i) instanceof JetRptDBField)
				return ((JetRptDBField)children.elementAt(i)).columnName.get();
		return null;
	}

	/**
	 * Each cell of the table whose id the info has gets the property values kept for it.
	 */
	public void formatCellInfo(JetRptNewTable table, TableCellInfo cellInfo)
	{
		if(cellInfo == null)
			return;
		Vector rows = rowObjects(table);
		for(int r = 0; r < rows.size(); r++)
		{
			Vector cells = ((JetRptTableRowObject)rows.elementAt(r)).getTableCells();
			for(int i = 0; i < cells.size(); i++)
			{
				JetRptTableCell cell = (JetRptTableCell)cells.elementAt(i);
				// Formats are looked up by cell id, so they apply only to cells whose ids match
				// the ids the info recorded.
				Hashtable format = cellInfo.getCellFormat(cell.getId());
				if(format == null)
					continue;
				Enumeration names = format.keys();
				while(names.hasMoreElements())
				{
					String name = (String)names.nextElement();
					JetProperty p = cell.nameToProperty(name);
					// Values arrive as strings and go through setUnitValue. Unknown names,
					// reference properties and the property named "Name_" are skipped.
					if(p != null && !(p instanceof JetReference) && !"Name_".equals(name))
						p.setUnitValue((String)format.get(name));
				}
			}
		}
	}

	/**
	 * Sets the properties of the field from properties (name to value); a name marked true in
	 * marks binds the property to the object the value names. In a view the field keeps the
	 * place and size its cell gives it.
	 */
	public void setFieldProps(JetRptField field, Hashtable properties, Hashtable marks, boolean isView)
	{
		if(properties == null)
			return;
		Vector skipped = new Vector();
		// In a view, the field's x, y, width and height are skipped, so the place and size that
		// fitFields gave it from its cell stay.
		if(isView)
		{
			skipped.add(field.x.getName());
			skipped.add(field.y.getName());
			skipped.add(field.width.getName());
			skipped.add(field.height.getName());
		}
		// The filtered values go into a new table, and the caller's properties are not changed.
		Hashtable wanted = new Hashtable();
		Enumeration names = properties.keys();
		while(names.hasMoreElements())
		{
			Object name = names.nextElement();
			if(!skipped.contains(name))
				wanted.put(name, properties.get(name));
		}
		// The filtered values and the marks are handed to the section object logic, which sets
		// each property and binds the marked ones.
		ObjectLogicFactory.getSectionObjectLogic().setPropertiesFromMap(field, (Map)wanted, (Map)marks);
	}
}
