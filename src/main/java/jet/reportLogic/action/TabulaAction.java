/*
 * Each prepareTo... call resets the shared state through initEdit and keeps its arguments in
 * index, value, value2, ratio, ratio2, indices and indices2, whose meaning depends on editType and
 * clm. doAtomicAction runs edit. The first time, edit captures the tabular, runs one grid routine,
 * has the tabular logic lay the tabular out and captures the result; every later run only restores
 * that result. The grid routines work on the tabular's children (grid columns, grid rows, cells
 * and group sets) and keep each cell's position and span as grid indices. Cells are found by
 * cellId, and row and column groups list their cells by id as text, so cells that come or go also
 * join or leave groups.
 */
package jet.reportLogic.action;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jet.controls.JetContainable;
import jet.controls.JetNumber;
import jet.controls.JetObject;
import jet.controls.JetProperty;
import jet.controls.JetUnitNumber;
import jet.controls.JetVector;
import jet.report.JRObjectTemplate;
import jet.report.JetRptObject;
import jet.report.tabular.JetRptColumnGroup;
import jet.report.tabular.JetRptColumnGroupSet;
import jet.report.tabular.JetRptGridColumn;
import jet.report.tabular.JetRptGridRow;
import jet.report.tabular.JetRptRowGroup;
import jet.report.tabular.JetRptRowGroupSet;
import jet.report.tabular.JetRptTabular;
import jet.report.tabular.JetRptTabularCell;
import jet.reportLogic.objectLogic.BasicComponentLogic;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportLogic.objectLogic.tabularLogic.GridCell;
import jet.reportLogic.objectLogic.tabularLogic.Tabular;
import jet.reportLogic.objectLogic.tabularLogic.TabularCell;

/**
 * Edits the grid of a tabular: grid rows and columns are inserted, deleted, moved and sized,
 * cells are merged and split, and the tabular is resized. A prepareTo... method sets the edit up
 * and doAtomicAction does it; the cells are then placed on the grid again. The state of the
 * tabular before and after the edit is kept, so that undo and redo put it back with the same
 * objects.
 */
public class TabulaAction extends UndoRedoableAction implements Editable {

	/**
	 * The edit kinds kept in editType, among which the switch in edit chooses.
	 */
	public static final int EDIT_TABULA_INSERT_LINE = 500;

	public static final int EDIT_TABULA_DELETE_LINES = 501;

	public static final int EDIT_TABULA_MOVE_LINES = 502;

	public static final int EDIT_TABULA_SET_LINE_SIZE = 503;

	public static final int EDIT_TABULA_CHANGE_CELL_SIZE = 504;

	public static final int EDIT_TABULA_SET_TOTAL_SIZE = 505;

	public static final int EDIT_TABULA_SCALE = 506;

	public static final int EDIT_TABULA_MERGE_CELLS = 507;

	public static final int EDIT_TABULA_SPLIT_CELL = 508;

	public static final int EDIT_TABULA_SET_BORDER_SPACING = 509;

	private JetRptTabular tabular;

	private int editType;

	//true when the edit works on grid columns, false on grid rows
	private boolean clm;

	/**
	 * A grid line index, or a cell id for the cell size and split edits; -1 appends after the last
	 * line.
	 */
	private int index = -1;

	/**
	 * For inserts, 0 means before index and 1 after; otherwise it holds the new line size, the
	 * size delta, the total size, the split row count or the vertical spacing.
	 */
	private int value;

	/**
	 * The split column count or the horizontal border spacing.
	 */
	private int value2;

	/**
	 * Width factor for scaling; ratio2 is the height factor.
	 */
	private double ratio;

	private double ratio2;

	/**
	 * Line indices to delete, host lines of a move, or cell ids to merge; indices2 holds the lines
	 * that move.
	 */
	private int[] indices;

	private int[] indices2;

	//the state of the tabular before and after the edit
	private Hashtable before;

	/**
	 * Null until the first edit has run; once set, edit restores it instead of editing again, so a
	 * redo puts back the very objects the first run made.
	 */
	private Hashtable after;

	private BasicComponentLogic basicComponentLogic;

	public TabulaAction() {
		super(-1);
	}

	/**
	 * Clears both captured states and the flags, so a reused action starts a new edit instead of
	 * replaying the last edit's result.
	 */
	private void initEdit(int type, Object target, boolean clm) {
		this.actionType = 4;
		this.editType = type;
		this.tabular = (JetRptTabular) target;
		this.clm = clm;
		this.before = null;
		this.after = null;
		this.undoable = false;
		this.redoable = false;
		this.basicComponentLogic = ObjectLogicFactory.getBasicComponentLogic();
	}

	/**
	 * A grid column at the right end, as wide as the last one, with a new cell on each row.
	 */
	public void prepareToAppendColumn(Object target) {
		this.initEdit(EDIT_TABULA_INSERT_LINE, target, true);
		this.index = -1;
	}

	/**
	 * A grid row at the bottom, as high as the last one, with a new cell on each column.
	 */
	public void prepareToAppendRow(Object target) {
		this.initEdit(EDIT_TABULA_INSERT_LINE, target, false);
		this.index = -1;
	}

	/**
	 * A grid column left (insertFlag 97 or 99, as for tables) or else right of column index, as
	 * wide as it.
	 */
	public void prepareToInsertColumn(Object target, int index, int insertFlag) {
		this.initEdit(EDIT_TABULA_INSERT_LINE, target, true);
		this.index = index;
		this.value = (insertFlag == 99) || (insertFlag == 97) ? 0 : 1;
	}

	/**
	 * A grid row above (insertFlag 97 or 99, as for tables) or else below row index, as high as
	 * it.
	 */
	public void prepareToInsertRow(Object target, int index, int insertFlag) {
		this.initEdit(EDIT_TABULA_INSERT_LINE, target, false);
		this.index = index;
		this.value = (insertFlag == 99) || (insertFlag == 97) ? 0 : 1;
	}

	/**
	 * Deletes the grid columns; cells only on them go, cells that span more get narrower. The
	 * last column is never deleted.
	 */
	public void prepareToDeleteColumns(Object target, int[] columns) {
		this.initEdit(EDIT_TABULA_DELETE_LINES, target, true);
		this.indices = columns;
	}

	/**
	 * Works as prepareToDeleteColumns, on grid rows.
	 */
	public void prepareToDeleteRows(Object target, int[] rows) {
		this.initEdit(EDIT_TABULA_DELETE_LINES, target, false);
		this.indices = rows;
	}

	/**
	 * Moves the grid columns moving to the right of the last of the columns host. Nothing moves
	 * when a cell would be torn apart.
	 */
	public void prepareToMoveColumns(Object target, int[] host, int[] moving) {
		this.initEdit(EDIT_TABULA_MOVE_LINES, target, true);
		this.indices = host;
		this.indices2 = moving;
	}

	/**
	 * Moves the grid rows moving below the last of the rows host. Nothing moves when a cell would
	 * be torn apart.
	 */
	public void prepareToMoveRows(Object target, int[] host, int[] moving) {
		this.initEdit(EDIT_TABULA_MOVE_LINES, target, false);
		this.indices = host;
		this.indices2 = moving;
	}

	/**
	 * A negative width becomes 0, and an index out of range changes nothing (see edit).
	 */
	public void prepareToSetColumnGridWidth(Object target, int column, int width) {
		this.initEdit(EDIT_TABULA_SET_LINE_SIZE, target, true);
		this.index = column;
		this.value = width;
	}

	public void prepareToSetRowGridHeight(Object target, int row, int height) {
		this.initEdit(EDIT_TABULA_SET_LINE_SIZE, target, false);
		this.index = row;
		this.value = height;
	}

	/**
	 * Makes the cell cellId delta units wider, by widening the grid column at its right edge.
	 */
	public void prepareToChangeCellWidth(Object target, int cellId, int delta) {
		this.initEdit(EDIT_TABULA_CHANGE_CELL_SIZE, target, true);
		this.index = cellId;
		this.value = delta;
	}

	/**
	 * Makes the cell cellId delta units higher, by heightening the grid row at its bottom edge.
	 */
	public void prepareToChangeCellHeight(Object target, int cellId, int delta) {
		this.initEdit(EDIT_TABULA_CHANGE_CELL_SIZE, target, false);
		this.index = cellId;
		this.value = delta;
	}

	/**
	 * Gives the tabular the width, the grid columns keeping their proportions.
	 */
	public void prepareToSetTotalWidth(Object target, int width) {
		this.initEdit(EDIT_TABULA_SET_TOTAL_SIZE, target, true);
		this.value = width;
	}

	/**
	 * The grid rows keep their proportions, as the columns do for prepareToSetTotalWidth.
	 */
	public void prepareToSetTotalHeight(Object target, int height) {
		this.initEdit(EDIT_TABULA_SET_TOTAL_SIZE, target, false);
		this.value = height;
	}

	/**
	 * Scales every grid column width by xRatio and every grid row height by yRatio.
	 */
	public void prepareToScale(Object target, double xRatio, double yRatio) {
		this.initEdit(EDIT_TABULA_SCALE, target, true);
		this.ratio = xRatio;
		this.ratio2 = yRatio;
	}

	/**
	 * Merges the cells (by cell id), and any other cell inside the rectangle they make, into the
	 * top left one; the others' contents move into it.
	 */
	public void prepareToMerge(Object target, int[] cellIds) {
		// clm is passed as true only to fill the field; merge works on rows and columns alike and
		// does not read it.
		this.initEdit(EDIT_TABULA_MERGE_CELLS, target, true);
		this.indices = cellIds;
	}

	/**
	 * Splits the cell cellId into rows x columns cells; grid rows and columns it covers are
	 * halved when it covers fewer than that.
	 */
	public void prepareToSplit(Object target, int cellId, int rows, int columns) {
		this.initEdit(EDIT_TABULA_SPLIT_CELL, target, true);
		this.index = cellId;
		this.value = rows;
		this.value2 = columns;
	}

	/**
	 * Sets the space between the cells' borders and their contents, vertical and horizontal.
	 */
	public void prepareToSetBorderSpacing(Object target, int vertical, int horizontal) {
		this.initEdit(EDIT_TABULA_SET_BORDER_SPACING, target, true);
		this.value = vertical;
		this.value2 = horizontal;
	}

	/**
	 * The first run and every redo come here, and each gives back the tabular.
	 */
	protected Object doAtomicAction() {
		this.edit();
		return this.tabular;
	}

	public void edit() {
		// Without a tabular nothing changes and the flags stay as initEdit left them.
		if (this.tabular == null)
			return;
		// On a redo the state the first run produced is put back, so cells and lines made then
		// return as the same objects that group ids and the before state refer to.
		if (this.after != null) {
			restore(this.after);
		} else {
			// before has to be taken ahead of any change, since undo restores exactly it.
			this.before = capture();
			switch (this.editType) {
				case EDIT_TABULA_INSERT_LINE:
					insertLine();
					break;
				case EDIT_TABULA_DELETE_LINES:
					deleteLines();
					break;
				case EDIT_TABULA_MOVE_LINES:
					moveLines();
					break;
				case EDIT_TABULA_SET_LINE_SIZE:
					// An index out of range leaves the grid alone; a negative size becomes 0.
					if (this.index >= 0 && this.index < lines(this.clm).size())
						setSize(lines(this.clm).elementAt(this.index), Math.max(0, this.value));
					break;
				case EDIT_TABULA_CHANGE_CELL_SIZE:
					changeCellSize();
					break;
				case EDIT_TABULA_SET_TOTAL_SIZE:
					setTotalSize();
					break;
				case EDIT_TABULA_SCALE:
					scale(true, this.ratio);
					scale(false, this.ratio2);
					break;
				case EDIT_TABULA_MERGE_CELLS:
					merge();
					break;
				case EDIT_TABULA_SPLIT_CELL:
					split();
					break;
				case EDIT_TABULA_SET_BORDER_SPACING:
					this.tabular.vBorderSpacing.setUnitValue(this.value);
					this.tabular.hBorderSpacing.setUnitValue(this.value2);
					break;
			}
			// Layout runs after every kind of edit, before after is captured, so the captured
			// state includes what layout changes.
			ObjectLogicFactory.getTabularLogic().layout(this.tabular);
			this.after = capture();
		}
		this.undoable = true;
		this.redoable = false;
	}

	/**
	 * Puts back the state taken before the first edit; if edit never ran there is nothing to
	 * restore.
	 */
	public Object undo() {
		if (this.before != null)
			restore(this.before);
		this.undoable = false;
		this.redoable = true;
		return this.tabular;
	}

	// ---- the grid ----

	private Vector children(Class type) {
		// The matches keep their child order, which for grid lines is the grid order; the result
		// is empty when the tabular has no children.
		Vector result = new Vector();
		Vector children = this.tabular.getChildren();
		for (int i = 0; children != null && i < children.size(); i++)
			if (type.isInstance(children.elementAt(i)))
				result.add(children.elementAt(i));
		return result;
	}

	private Vector lines(boolean clm) {
		return children(clm ? JetRptGridColumn.class : JetRptGridRow.class);
	}

	private Vector cells() {
		return children(JetRptTabularCell.class);
	}

	private static int getSize(Object line) {
		// Anything that isn't a grid column is taken to be a grid row; setSize does the same.
		if (line instanceof JetRptGridColumn)
			return ((JetRptGridColumn) line).columnWidth.get();
		return ((JetRptGridRow) line).rowHeight.get();
	}

	private static void setSize(Object line, int size) {
		if (line instanceof JetRptGridColumn)
			((JetRptGridColumn) line).columnWidth.set(size);
		else
			((JetRptGridRow) line).rowHeight.set(size);
	}

	/**
	 * pos and span let one piece of code work along columns (clm) or along rows.
	 */
	private static JetNumber pos(JetRptTabularCell cell, boolean clm) {
		return clm ? cell.column : cell.row;
	}

	private static JetNumber span(JetRptTabularCell cell, boolean clm) {
		return clm ? cell.columnSpan : cell.rowSpan;
	}

	/**
	 * The layout model of the tabular: its cells by their ids, on the grid cells they cover.
	 */
	private Tabular model() {
		// The model is built anew from the cells on each call. Example: a cell at column 1, row 0
		// spanning 2 columns and 3 rows adds the six grid cells from (1,0) to (2,2).
		Tabular model = new Tabular();
		Vector cells = cells();
		for (int i = 0; i < cells.size(); i++) {
			JetRptTabularCell cell = (JetRptTabularCell) cells.elementAt(i);
			TabularCell tc = new TabularCell(cell.cellId.get());
			for (int x = 0; x < cell.columnSpan.get(); x++)
				for (int y = 0; y < cell.rowSpan.get(); y++)
					tc.addGridCell(new GridCell(cell.column.get() + x, cell.row.get() + y));
			model.addTabularCell(tc);
		}
		return model;
	}

	private JetRptTabularCell cellById(int id) {
		// A linear search over the cells; null when no cell has the id.
		Vector cells = cells();
		for (int i = 0; i < cells.size(); i++)
			if (((JetRptTabularCell) cells.elementAt(i)).cellId.get() == id)
				return (JetRptTabularCell) cells.elementAt(i);
		return null;
	}

	private JetRptTabularCell cellAt(Tabular model, int column, int row) {
		// null when no cell covers that grid cell.
		TabularCell tc = model.getTabularCell(column, row);
		return tc == null ? null : cellById(tc.getAddress());
	}

	private JetRptTabularCell newCell(Tabular model, int row, int column, int rowSpan, int columnSpan) {
		// The cell's id comes from the model's newAddress; its place and spans are set before it
		// is added to the tabular.
		JetRptTabularCell cell = new JetRptTabularCell();
		cell.setEditable();
		cell.cellId.set(model.newAddress());
		cell.row.set(row);
		cell.column.set(column);
		cell.rowSpan.set(rowSpan);
		cell.columnSpan.set(columnSpan);
		this.basicComponentLogic.add(this.tabular, cell);
		return cell;
	}

	/**
	 * Puts a new line object at grid index at, next to the other lines among the children.
	 */
	private void addLine(boolean clm, int at, int size) {
		// The line goes in front of the line now at grid index at, or just after the last line
		// when at is past the end, so child order keeps matching grid order; with no lines -1 is
		// passed.
		Vector lines = lines(clm);
		JetRptObject line = clm ? (JetRptObject) new JetRptGridColumn() : new JetRptGridRow();
		line.setEditable();
		setSize(line, size);
		Vector children = this.tabular.getChildren();
		int childPos = -1;
		if (at < lines.size())
			childPos = children.indexOf(lines.elementAt(at));
		else if (lines.size() > 0)
			childPos = children.indexOf(lines.lastElement()) + 1;
		// A position past the last child is replaced by -1 as well.
		if (childPos >= children.size())
			childPos = -1;
		this.basicComponentLogic.add(this.tabular, line, childPos);
	}

	/**
	 * Nothing is inserted when the tabular has no lines of that kind.
	 */
	private void insertLine() {
		Vector lines = lines(this.clm);
		if (lines.isEmpty())
			return;
		// ref is the line whose size the new line copies and at is where it goes. Example: with 5
		// lines, index 2 and value 1 give ref 2 and at 3; an append gives ref 4 and at 5.
		int ref = this.index < 0 ? lines.size() - 1 : Math.min(this.index, lines.size() - 1);
		int at = this.index < 0 ? lines.size() : ref + this.value;
		addLine(this.clm, at, getSize(lines.elementAt(ref)));
		Vector cells = cells();
		for (int i = 0; i < cells.size(); i++) {
			JetRptTabularCell cell = (JetRptTabularCell) cells.elementAt(i);
			int p = pos(cell, this.clm).get();
			int s = span(cell, this.clm).get();
			// Cells starting at or after at move on by one; a cell starting before at and reaching
			// past it grows by one, so it covers the new line and needs no new cell there.
			// Example: with at 3, a cell at 2 with span 2 becomes span 3.
			if (p >= at)
				pos(cell, this.clm).set(p + 1);
			else if (p + s > at)
				span(cell, this.clm).set(s + 1);
		}
		// the new line gets a cell wherever no cell spans it; the cell joins the groups of its
		// neighbour on the reference line
		int refNow = ref < at ? ref : ref + 1;
		// The model is built after the shifts, so it shows the grid with the new line in it.
		Tabular model = model();
		int others = lines(!this.clm).size();
		// k walks along the other axis: the rows of a new column, or the columns of a new row.
		for (int k = 0; k < others; k++) {
			int column = this.clm ? at : k;
			int row = this.clm ? k : at;
			if (model.getTabularCell(column, row) != null)
				continue;
			JetRptTabularCell cell = newCell(model, row, column, 1, 1);
			JetRptTabularCell neighbour = cellAt(model, this.clm ? refNow : k, this.clm ? k : refNow);
			if (neighbour != null)
				joinGroups(cell.cellId.get(), neighbour.cellId.get());
		}
	}

	private void deleteLines() {
		if (this.indices == null)
			return;
		// Duplicate and out of range indices are ignored, and deleting none or all of the lines
		// changes nothing. Example: with 4 columns, indices {1, 1, 7} delete column 1 only.
		int n = lines(this.clm).size();
		boolean[] gone = new boolean[n];
		int count = 0;
		for (int i = 0; i < this.indices.length; i++) {
			if (this.indices[i] >= 0 && this.indices[i] < n && !gone[this.indices[i]]) {
				gone[this.indices[i]] = true;
				count++;
			}
		}
		if (count == 0 || count >= n)
			return;
		Vector removedIds = new Vector();
		// Deleting from the highest index down keeps the lower indices in gone pointing at the
		// same lines.
		for (int d = n - 1; d >= 0; d--) {
			if (gone[d])
				deleteLine(d, removedIds);
		}
		// The removed cells leave their groups once, after every line is gone.
		dropCellIds(removedIds);
	}

	private void deleteLine(int d, Vector removedIds) {
		// A cell only on line d is removed, a cell spanning more shrinks by one, and cells after d
		// move back one. Example: deleting column 2, a cell at 1 with span 3 becomes span 2, and a
		// cell at 4 moves to 3. The line object goes last.
		Vector cells = cells();
		for (int i = 0; i < cells.size(); i++) {
			JetRptTabularCell cell = (JetRptTabularCell) cells.elementAt(i);
			int p = pos(cell, this.clm).get();
			int s = span(cell, this.clm).get();
			if (p <= d && d < p + s) {
				if (s <= 1) {
					removedIds.add(String.valueOf(cell.cellId.get()));
					this.basicComponentLogic.remove(cell);
				} else {
					span(cell, this.clm).set(s - 1);
				}
			} else if (p > d) {
				pos(cell, this.clm).set(p - 1);
			}
		}
		this.basicComponentLogic.remove((JetObject) lines(this.clm).elementAt(d));
	}

	private void moveLines() {
		Vector lines = lines(this.clm);
		int n = lines.size();
		if (this.indices == null || this.indices2 == null)
			return;
		boolean[] moving = new boolean[n];
		int count = 0;
		for (int i = 0; i < this.indices2.length; i++) {
			if (this.indices2[i] >= 0 && this.indices2[i] < n && !moving[this.indices2[i]]) {
				moving[this.indices2[i]] = true;
				count++;
			}
		}
		// target is the largest valid host index; nothing moves if no index is valid, no line
		// moves, or target itself is moving.
		int target = -1;
		for (int i = 0; i < this.indices.length; i++)
			if (this.indices[i] >= 0 && this.indices[i] < n)
				target = Math.max(target, this.indices[i]);
		if (count == 0 || target < 0 || moving[target])
			return;
		// the new order of the old indices
		int[] order = new int[n];
		// Example: 5 lines, moving {1, 3}, target 4 give the order 0, 2, 4, 1, 3, and newIndex
		// maps 0 to 0, 1 to 3, 2 to 1, 3 to 4 and 4 to 2.
		int k = 0;
		for (int i = 0; i < n; i++) {
			if (moving[i])
				continue;
			order[k++] = i;
			if (i == target) {
				for (int j = 0; j < n; j++)
					if (moving[j])
						order[k++] = j;
			}
		}
		int[] newIndex = new int[n];
		for (int i = 0; i < n; i++)
			newIndex[order[i]] = i;
		Vector cells = cells();
		int[] newPos = new int[cells.size()];
		for (int i = 0; i < cells.size(); i++) {
			JetRptTabularCell cell = (JetRptTabularCell) cells.elementAt(i);
			int p = pos(cell, this.clm).get();
			int s = span(cell, this.clm).get();
			int min = Integer.MAX_VALUE;
			int max = -1;
			for (int j = p; j < p + s && j < n; j++) {
				min = Math.min(min, newIndex[j]);
				max = Math.max(max, newIndex[j]);
			}
			// a cell whose lines would no longer be side by side can't move
			if (max >= 0 && max - min != Math.min(p + s, n) - p - 1)
				return;
			newPos[i] = max < 0 ? p : min;
		}
		// Positions change only after every cell has passed the check, so a refused move leaves
		// the grid as it was.
		for (int i = 0; i < cells.size(); i++)
			pos((JetRptTabularCell) cells.elementAt(i), this.clm).set(newPos[i]);
		Vector children = this.tabular.getChildren();
		// The lines are put back into the child slots that the lines held, so other children keep
		// their places and child order follows order.
		int[] slots = new int[n];
		for (int i = 0; i < n; i++)
			slots[i] = children.indexOf(lines.elementAt(i));
		for (int i = 0; i < n; i++)
			children.setElementAt(lines.elementAt(order[i]), slots[i]);
	}

	private void changeCellSize() {
		// Only the cell's last line is resized, so other cells on that line change too, and the
		// size stays at least 0. Example: a cell at column 1 with span 2 widens column 2 by delta.
		JetRptTabularCell cell = cellById(this.index);
		if (cell == null)
			return;
		Vector lines = lines(this.clm);
		int last = pos(cell, this.clm).get() + span(cell, this.clm).get() - 1;
		if (last < 0 || last >= lines.size())
			return;
		Object line = lines.elementAt(last);
		setSize(line, Math.max(0, getSize(line) + this.value));
	}

	private void setTotalSize() {
		// Each line but the last gets a share of total in proportion to its old size, rounded
		// down, and the last takes the rest, so the sizes add up to total. Example: 100, 200, 100
		// with total 600 give 150, 300, 150. If all sizes were 0 the lines share equally. The long
		// product keeps the multiplication from overflowing an int.
		Vector lines = lines(this.clm);
		int n = lines.size();
		if (n == 0)
			return;
		int total = Math.max(0, this.value);
		int old = 0;
		for (int i = 0; i < n; i++)
			old += getSize(lines.elementAt(i));
		int given = 0;
		for (int i = 0; i < n; i++) {
			int size;
			if (i == n - 1)
				size = total - given;
			else if (old > 0)
				size = (int) ((long) getSize(lines.elementAt(i)) * total / old);
			else
				size = total / n;
			setSize(lines.elementAt(i), size);
			given += size;
		}
	}

	private void scale(boolean clm, double ratio) {
		// A NaN, infinite or negative ratio leaves that axis alone; sizes round to the nearest
		// unit, so 75 times 1.5 gives 113.
		if (Double.isNaN(ratio) || Double.isInfinite(ratio) || ratio < 0)
			return;
		Vector lines = lines(clm);
		for (int i = 0; i < lines.size(); i++)
			setSize(lines.elementAt(i), (int) Math.round(getSize(lines.elementAt(i)) * ratio));
	}

	private void merge() {
		// Unknown and repeated ids are dropped, and fewer than two distinct cells change nothing.
		if (this.indices == null)
			return;
		Vector merged = new Vector();
		for (int i = 0; i < this.indices.length; i++) {
			JetRptTabularCell cell = cellById(this.indices[i]);
			if (cell != null && !merged.contains(cell))
				merged.add(cell);
		}
		if (merged.size() < 2)
			return;
		int top = Integer.MAX_VALUE, left = Integer.MAX_VALUE, bottom = -1, right = -1;
		Vector cells = cells();
		// the rectangle grows until no cell sticks out of it
		boolean grown = true;
		// Each pass takes in cells overlapping the bounds and widens the bounds, until a pass
		// widens nothing. Example: choosing the cells at row 0 column 0 and row 0 column 2 takes
		// in the cell at row 0 column 1; if that one spans rows 0 to 1, bottom grows to 1 and the
		// next pass takes in the row 1 cells at columns 0 and 2.
		while (grown) {
			grown = false;
			for (int i = 0; i < cells.size(); i++) {
				JetRptTabularCell cell = (JetRptTabularCell) cells.elementAt(i);
				int r = cell.row.get(), c = cell.column.get();
				int r2 = r + cell.rowSpan.get() - 1, c2 = c + cell.columnSpan.get() - 1;
				boolean inside = merged.contains(cell) || (r <= bottom && r2 >= top && c <= right && c2 >= left);
				if (!inside)
					continue;
				if (!merged.contains(cell))
					merged.add(cell);
				if (r < top || c < left || r2 > bottom || c2 > right) {
					top = Math.min(top, r);
					left = Math.min(left, c);
					bottom = Math.max(bottom, r2);
					right = Math.max(right, c2);
					grown = true;
				}
			}
		}
		// The cell on the top left grid cell keeps its id and gets the others' contents; if that
		// grid cell is empty or held by a cell outside the rectangle, the first chosen cell is
		// kept instead.
		JetRptTabularCell keeper = cellAt(model(), left, top);
		if (keeper == null || !merged.contains(keeper))
			keeper = (JetRptTabularCell) merged.elementAt(0);
		Vector removedIds = new Vector();
		for (int i = 0; i < merged.size(); i++) {
			JetRptTabularCell cell = (JetRptTabularCell) merged.elementAt(i);
			if (cell == keeper)
				continue;
			// Contents stay where they were on the page: each moves by the offset between its old
			// cell and keeper, so with a cell 200 units right of keeper its contents' x grows by
			// 200.
			int dx = cell.x.getUnit() - keeper.x.getUnit();
			int dy = cell.y.getUnit() - keeper.y.getUnit();
			// The child list is cloned because removing the contents changes it while it is
			// walked.
			Vector contents = (Vector) cell.getChildren().clone();
			for (int j = 0; j < contents.size(); j++) {
				JetObject content = (JetObject) contents.elementAt(j);
				this.basicComponentLogic.remove(content);
				if (content instanceof JRObjectTemplate) {
					JRObjectTemplate t = (JRObjectTemplate) content;
					t.x.setUnitValue(t.x.getUnit() + dx);
					t.y.setUnitValue(t.y.getUnit() + dy);
				}
				this.basicComponentLogic.add(keeper, content);
			}
			removedIds.add(String.valueOf(cell.cellId.get()));
			this.basicComponentLogic.remove(cell);
		}
		// keeper now covers the whole rectangle.
		keeper.row.set(top);
		keeper.column.set(left);
		keeper.rowSpan.set(bottom - top + 1);
		keeper.columnSpan.set(right - left + 1);
		dropCellIds(removedIds);
	}

	/**
	 * Grid line at (a row, or a column when clm) becomes two lines sharing its size; the cells
	 * on it span both.
	 */
	private void splitLine(boolean clm, int at) {
		// The old line keeps the larger half: size 101 leaves 51 on it and 50 on the new line.
		// Cells starting after at move on, and cells covering at span one more, so a cell starting
		// on at grows instead of moving, unlike in insertLine.
		Object line = lines(clm).elementAt(at);
		int size = getSize(line);
		setSize(line, size - size / 2);
		addLine(clm, at + 1, size / 2);
		Vector cells = cells();
		for (int i = 0; i < cells.size(); i++) {
			JetRptTabularCell cell = (JetRptTabularCell) cells.elementAt(i);
			int p = pos(cell, clm).get();
			int s = span(cell, clm).get();
			if (p > at)
				pos(cell, clm).set(p + 1);
			else if (p + s > at)
				span(cell, clm).set(s + 1);
		}
	}

	private void split() {
		// The row span is brought up to at least rows, then the column span up to at least
		// columns, by halving the largest line the cell covers again and again. Example: a 1 x 1
		// cell split into 2 x 3 halves its row once and its column twice.
		JetRptTabularCell cell = cellById(this.index);
		if (cell == null)
			return;
		int rows = Math.max(1, this.value);
		int columns = Math.max(1, this.value2);
		if (rows == 1 && columns == 1)
			return;
		for (int a = 0; a < 2; a++) {
			boolean clm = a == 1;
			int n = clm ? columns : rows;
			while (span(cell, clm).get() < n) {
				// the largest line of the cell is halved
				int p = pos(cell, clm).get();
				int best = p;
				Vector lines = lines(clm);
				for (int j = p; j < p + span(cell, clm).get() && j < lines.size(); j++)
					if (getSize(lines.elementAt(j)) > getSize(lines.elementAt(best)))
						best = j;
				if (best >= lines.size())
					return;
				splitLine(clm, best);
			}
		}
		// Other cells on the halved lines now span both halves, so only this cell is divided.
		int[] rowStarts = parts(cell.row.get(), cell.rowSpan.get(), rows);
		int[] clmStarts = parts(cell.column.get(), cell.columnSpan.get(), columns);
		Tabular model = model();
		int id = cell.cellId.get();
		// The cell itself becomes the top left piece and keeps its id and contents; every other
		// piece is a new cell that joins the cell's groups.
		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < columns; c++) {
				int rs = rowStarts[r + 1] - rowStarts[r];
				int cs = clmStarts[c + 1] - clmStarts[c];
				if (r == 0 && c == 0) {
					cell.rowSpan.set(rs);
					cell.columnSpan.set(cs);
				} else {
					JetRptTabularCell piece = newCell(model, rowStarts[r], clmStarts[c], rs, cs);
					joinGroups(piece.cellId.get(), id);
				}
			}
		}
	}

	/**
	 * The starts of n parts of span lines from start (and the end after them); the first parts
	 * take one more line when they can't all have the same.
	 */
	private static int[] parts(int start, int span, int n) {
		int[] starts = new int[n + 1];
		starts[0] = start;
		// Example: start 3, span 5 and 2 parts give the starts 3, 6, 8, so the spans are 3 and 2.
		for (int i = 0; i < n; i++)
			starts[i + 1] = starts[i] + span / n + (i < span % n ? 1 : 0);
		return starts;
	}

	// ---- row and column groups ----

	private void groups(JetObject obj, Vector result) {
		// Only the tabular, group sets and groups are gone into, so the groups come out depth
		// first, each parent ahead of its subgroups.
		if (obj instanceof JetRptRowGroup || obj instanceof JetRptColumnGroup)
			result.add(obj);
		if (obj == this.tabular || obj instanceof JetRptRowGroupSet || obj instanceof JetRptColumnGroupSet
				|| obj instanceof JetRptRowGroup || obj instanceof JetRptColumnGroup) {
			Vector children = ((JetContainable) obj).getChildren();
			for (int i = 0; children != null && i < children.size(); i++)
				groups((JetObject) children.elementAt(i), result);
		}
	}

	private static JetVector cellNames(Object group) {
		// Anything that isn't a row group is taken to be a column group.
		return group instanceof JetRptRowGroup ? ((JetRptRowGroup) group).tCellNames
				: ((JetRptColumnGroup) group).tCellNames;
	}

	/**
	 * The cell newId joins each group that cell likeId is in.
	 */
	private void joinGroups(int newId, int likeId) {
		// Ids are compared as text, the form in which groups keep them.
		Vector groups = new Vector();
		groups(this.tabular, groups);
		for (int i = 0; i < groups.size(); i++) {
			JetVector names = cellNames(groups.elementAt(i));
			if (names.get().contains(String.valueOf(likeId)))
				names.add(String.valueOf(newId));
		}
	}

	/**
	 * The cells (ids as text) leave their groups; a group left with no cell and no group goes.
	 */
	private void dropCellIds(Vector ids) {
		// Groups are checked backwards, so each subgroup comes before its parent; a group goes
		// only when it lost an id here and now has neither ids nor children.
		if (ids.isEmpty())
			return;
		Vector groups = new Vector();
		groups(this.tabular, groups);
		for (int i = groups.size() - 1; i >= 0; i--) {
			JetRptObject group = (JetRptObject) groups.elementAt(i);
			JetVector names = cellNames(group);
			boolean had = false;
			for (int j = 0; j < ids.size(); j++)
				had |= names.remove((String) ids.elementAt(j));
			if (had && names.get().isEmpty() && ((JetContainable) group).getChildren().isEmpty())
				this.basicComponentLogic.remove(group);
		}
	}

	// ---- the state kept for undo and redo ----

	private Hashtable capture() {
		// The objects themselves are the keys, so restore sets back the same instances.
		Hashtable state = new Hashtable();
		capture(this.tabular, state, true);
		return state;
	}

	/**
	 * Keeps obj's children (when it holds any) and its grid properties; the parts of the tabular
	 * are gone into, and the contents of its cells for their place.
	 */
	private void capture(JetObject obj, Hashtable state, boolean deep) {
		Vector saved = new Vector();
		// Slot 0 holds a clone of the child list when obj is a container captured deep, otherwise
		// null; the property values follow in the order properties(obj) gives, and restore reads
		// them back by that position.
		saved.add(obj instanceof JetContainable && deep ? ((JetContainable) obj).getChildren().clone() : null);
		JetProperty[] props = properties(obj);
		for (int i = 0; i < props.length; i++) {
			JetProperty p = props[i];
			// Unit numbers are kept in units and plain numbers as ints; vectors are cloned, so
			// later changes to the live vector don't reach the kept one.
			if (p instanceof JetUnitNumber)
				saved.add(Integer.valueOf(((JetUnitNumber) p).getUnit()));
			else if (p instanceof JetNumber)
				saved.add(Integer.valueOf(((JetNumber) p).get()));
			else
				saved.add(((JetVector) p).get().clone());
		}
		state.put(obj, saved);
		if (!deep || !(obj instanceof JetContainable))
			return;
		Vector children = ((JetContainable) obj).getChildren();
		// Only the tabular, group sets and groups are gone into deeply; a cell's contents are kept
		// without their children.
		boolean part = obj == this.tabular || obj instanceof JetRptRowGroupSet || obj instanceof JetRptColumnGroupSet
				|| obj instanceof JetRptRowGroup || obj instanceof JetRptColumnGroup;
		for (int i = 0; children != null && i < children.size(); i++) {
			if (part)
				capture((JetObject) children.elementAt(i), state, true);
			else if (obj instanceof JetRptTabularCell)
				capture((JetObject) children.elementAt(i), state, false);
		}
	}

	private JetProperty[] properties(JetObject obj) {
		// capture and restore must get the same list for an object, since its values are matched
		// by position.
		if (obj == this.tabular)
			return new JetProperty[] { this.tabular.width, this.tabular.height, this.tabular.vBorderSpacing,
					this.tabular.hBorderSpacing };
		if (obj instanceof JetRptGridColumn)
			return new JetProperty[] { ((JetRptGridColumn) obj).columnWidth };
		if (obj instanceof JetRptGridRow)
			return new JetProperty[] { ((JetRptGridRow) obj).rowHeight };
		if (obj instanceof JetRptTabularCell) {
			JetRptTabularCell c = (JetRptTabularCell) obj;
			return new JetProperty[] { c.cellId, c.row, c.column, c.rowSpan, c.columnSpan, c.x, c.y, c.width,
					c.height };
		}
		if (obj instanceof JetRptRowGroup || obj instanceof JetRptColumnGroup)
			return new JetProperty[] { cellNames(obj) };
		if (obj instanceof JRObjectTemplate)
			return new JetProperty[] { ((JRObjectTemplate) obj).x, ((JRObjectTemplate) obj).y };
		return new JetProperty[0];
	}

	private void restore(Hashtable state) {
		// For each kept object, children not in the kept list are removed, kept children held
		// elsewhere are moved back, the child list is set to the kept order, and the property
		// values are set back.
		for (Enumeration e = state.keys(); e.hasMoreElements();) {
			JetObject obj = (JetObject) e.nextElement();
			Vector saved = (Vector) state.get(obj);
			Vector children = (Vector) saved.elementAt(0);
			if (children != null) {
				JetContainable con = (JetContainable) obj;
				Vector current = con.getChildren();
				// Removing from the end keeps the indices of the children not yet checked valid.
				for (int i = current.size() - 1; i >= 0; i--) {
					JetObject child = (JetObject) current.elementAt(i);
					if (!children.contains(child))
						this.basicComponentLogic.remove(child);
				}
				for (int i = 0; i < children.size(); i++) {
					JetObject child = (JetObject) children.elementAt(i);
					if (child.getParent() != con) {
						if (child.getParent() != null)
							this.basicComponentLogic.remove(child);
						// The index is capped at the current child count, since the list can still
						// be shorter than the kept one.
						this.basicComponentLogic.add(con, child, Math.min(i, con.getChildren().size()));
					}
				}
				current = con.getChildren();
				// The list is then overwritten in place, so its order is exactly the kept one even
				// where add put a child elsewhere.
				current.removeAllElements();
				current.addAll(children);
			}
			JetProperty[] props = properties(obj);
			for (int i = 0; i < props.length; i++) {
				Object v = saved.elementAt(i + 1);
				if (props[i] instanceof JetUnitNumber)
					((JetUnitNumber) props[i]).setUnitValue(((Integer) v).intValue());
				else if (props[i] instanceof JetNumber)
					((JetNumber) props[i]).set(((Integer) v).intValue());
				else
					((JetVector) props[i]).set((Vector) ((Vector) v).clone());
			}
		}
	}
}
