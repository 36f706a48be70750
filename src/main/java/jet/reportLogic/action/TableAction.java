/*
 * Builds one table change and carries it out, undoes it and redoes it. A caller first calls one
 * prepareTo method. It resets the undo and redo flags and sets actionType: 1 to create, 4 to edit.
 * An edit also sets editType and the target table. The method puts the arguments, plus any state
 * needed to reverse them, into the params list at fixed positions. doAtomicAction then runs
 * create() or edit(); undo() switches on editType to a matching undo method, and redo() runs
 * edit() again. Several do and undo methods add or remove params entries, so undo and redo must
 * alternate after a single do.
 */
package jet.reportLogic.action;

import com.mirevo.dataservice.util.IntKeyHashtable;
import com.mirevo.util.JRLog;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.controls.JetProperty;
import jet.css.JCSSException;
import jet.report.JRObjectTemplate;
import jet.report.JetRptDBField;
import jet.report.JetRptField;
import jet.report.JetRptObject;
import jet.report.JetRptParameterField;
import jet.report.JetRptTextField;
import jet.report.table.JetRptNewTable;
import jet.report.table.JetRptTableCell;
import jet.report.table.JetRptTableDetail;
import jet.report.table.JetRptTableFooter;
import jet.report.table.JetRptTableGrid;
import jet.report.table.JetRptTableGroup;
import jet.report.table.JetRptTableGroupFooter;
import jet.report.table.JetRptTableGroupHeader;
import jet.report.table.JetRptTableHeader;
import jet.report.table.JetRptTableRowObject;
import jet.reportLogic.objectInfo.DetailInfo;
import jet.reportLogic.objectInfo.DisplayFieldInfo;
import jet.reportLogic.objectInfo.GroupInfo;
import jet.reportLogic.objectInfo.TableCellInfo;
import jet.reportLogic.objectInfo.TableInfo;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportset.JetRptReport;
import jet.util.IntVector;

/**
 * Action for creating, editing, undoing and redoing tables.
 */
public class TableAction extends AtomicAction implements Creatable, Editable,
	UndoRedoable {
	/**
	 * Each EDIT_TABLE code from 300 to 322 picks one operation in edit() and undo(). initEdit
	 * stores the chosen code in editType.
	 */
	public static final int EDIT_TABLE_ADD_GROUP = 300;

	public static final int EDIT_TABLE_HIDE_COLUMN = 301;

	public static final int EDIT_TABLE_INSERT_COLUMN = 302;

	public static final int EDIT_TABLE_INSERT_COLUMN_WITH_DATA = 303;

	public static final int EDIT_TABLE_INSERT_GROUP = 304;

	public static final int EDIT_TABLE_INSERT_ROW = 305;

	public static final int EDIT_TABLE_MERGE_CELLS = 306;

	public static final int EDIT_TABLE_MOVE_COLUMN = 307;

	public static final int EDIT_TABLE_PIVOT_COLUMN = 308;

	public static final int EDIT_TABLE_PIVOT_GROUP = 309;

	public static final int EDIT_TABLE_REMOVE_COLUMN = 310;

	public static final int EDIT_TABLE_REMOVE_GROUP = 311;

	public static final int EDIT_TABLE_REMOVE_ROW = 312;

	public static final int EDIT_TABLE_SET_BORDER_WIDTH = 313;

	public static final int EDIT_TABLE_SET_COLUMN_WIDTH = 314;

	public static final int EDIT_TABLE_SET_HORIZONTAL = 315;

	public static final int EDIT_TABLE_SET_ROW_HEIGHT = 316;

	public static final int EDIT_TABLE_SHOW_COLUMN = 317;
	
	public static final int EDIT_TABLE_UNMERGE = 318;
	
	public static final int EDIT_TABLE_FORMAT = 319;
	
	public static final int EDIT_TABLE_DRILL_GROUP = 320;
	
	public static final int EDIT_TABLE_HIDE_COLUMNS = 321;
	
	public static final int EDIT_TABLE_SHOW_COLUMNS = 322;

	/**
	 * The table that is edited, or the one create() built. doAtomicAction, undo and redo all
	 * return it.
	 */
	private JetRptNewTable table;

	/**
	 * Set by undo() and cleared by redo() and reset(), so it is true only right after an undo.
	 */
	private boolean redoable;

	/**
	 * Set after an edit runs or is redone and cleared by undo() and reset(). A create (actionType
	 * 1) never sets it.
	 */
	private boolean undoable;

	private int editType;

	/**
	 * Positional arguments for the current operation. The layout differs for each editType and is
	 * set by the matching prepareTo method.
	 */
	private List params;

	/**
	 * The table's style list, read once when the edit is prepared. applyStyle uses it when styles
	 * are not inherited and a CSS file is set.
	 */
	private Vector styleList;
	//deleted columns
	private IntKeyHashtable deletedColumns=null;
	//saved contents of the table's former last column
	private IntKeyHashtable lastColumnMarks=null;
	//added columns' index
	private IntVector addedColumns=new IntVector(0);		
	//records the cells' indexes whose contents have been added during 
	//format operations. They need to be removed during format's undo.
	private Vector addedObjectPositions=null;	
	//records the cells whose height have been changed during format
	//operations to their original values for undo operations.
	private Hashtable originalHeights=null;
	//the table's height before its first row was enlarged, for undo
	private String originalTableHeight=null;
	//index of the table's last column when it was to be removed
	private int lastColumnIndex=-1;		
	//index at which the saved last column is put back on undo
	private int lastColumnInsertIndex=-1;	
	
	/**
	 * Root used to resolve stored position paths. It is set only by prepareToFormat and the
	 * prepareToInsertClmWithData methods.
	 */
	private JetRptObject reportRoot;	
	
	/**
	 * Maps an owner's position path to a table of property to unit string. collectBorderColors
	 * fills it before format sets new style values, and applyBorderColors replays it during
	 * undoFormat.
	 */
	private Hashtable savedStyleProps;
	
	/**
	 * The record that applyFormatResult returns. undoFormat reads its deleted objects and field
	 * replacements from it, so it stays null until format() has run.
	 */
	private TableActionResult formatResult=null;	

	/**
	 * Passes -1 to the parent. Each prepareTo method sets the real action type through reset.
	 */
	public TableAction() {
		super(-1);
	}

	/**
	 * Clears both flags, so a newly prepared action can be neither undone nor redone until
	 * doAtomicAction runs.
	 */
	private void reset(int actionType) {
		this.actionType = actionType;
		this.redoable = false;
		this.undoable = false;
	}

	public void prepareToCreate(int minXUnits, int minYUnits, int maxXUnits,
		boolean redraw) {
		// The params layout is [minX, minY, maxX, redraw]. create() takes this branch because
		// params 0 is not a TableInfo.
		this.reset(1);
		this.params = new LinkedList();
		this.params.add(new Integer(minXUnits));
		this.params.add(new Integer(minYUnits));
		this.params.add(new Integer(maxXUnits));
		this.params.add(new Boolean(redraw));
	}

	//prepare to create a table from tableInfo
	public void prepareToCreate(TableInfo tableInfo) {
		// A TableInfo in params 0 makes create() build the table from it.
		this.reset(1);
		this.params = new LinkedList();
		this.params.add(tableInfo);
	}

	/**
	 * The target must be a JetRptNewTable or the cast throws. Every edit prepareTo method calls
	 * this first, because later steps read this.table.
	 */
	private void initEdit(int action, Object target) {
		this.reset(4);
		this.editType = action;
		this.table = (JetRptNewTable) target;

		this.styleList = this.table.styleList.get();
	}

	/**
	 * If group is a table group, params is [group, newGroup, groupName]; otherwise it is
	 * [newGroup, groupName]. addGroup and isAddedGroup test params 0 the same way to know which
	 * layout is in use.
	 */
	public void prepareToAddGroup(Object target, Object group, String newGroup,
		String groupName) {
		this.initEdit(this.EDIT_TABLE_ADD_GROUP, target);

		if (group instanceof JetRptTableGroup) {
			this.params = new LinkedList();
			this.params.add(group);
			this.params.add(newGroup);
			this.params.add(groupName);
		} else {
			this.params = new LinkedList();
			this.params.add(newGroup);
			this.params.add(groupName);
		}
	}

	/**
	 * params 1 records whether the column was already hidden. undoHideColumn shows the column
	 * again only when it was visible before.
	 */
	public void prepareToHideColumn(Object target, int columnIndex) {
		this.initEdit(this.EDIT_TABLE_HIDE_COLUMN, target);

		this.params = new LinkedList();
		this.params.add(new Integer(columnIndex));
		this.params.add(new Boolean(ObjectLogicFactory.getTableLogic()
			.isHiddenColumn(table, columnIndex)));
	}

	/**
	 * Only the index array is stored. hideColumns receives it, and undoHideColumns passes the same
	 * array to showColumns.
	 */
	public void prepareToHideColumn(Object target, int[] columnIndex) {
		this.initEdit(this.EDIT_TABLE_HIDE_COLUMNS, target);

		this.params = new LinkedList();
		this.params.add(columnIndex);	
	}

	/**
	 * params is [columnIndex, isFirst]. isFirst is true only when baseOrigin is 99 or 97. No width
	 * is stored, so insertColumn uses its default width.
	 */
	public void prepareToInsertClm(Object target, int columnIndex, int baseOrigin) {
		this.initEdit(this.EDIT_TABLE_INSERT_COLUMN, target);

		this.params = new LinkedList();
		this.params.add(new Integer(columnIndex));
		this.params.add((baseOrigin == 99) ||
			(baseOrigin == 97) ? new Boolean(true)
				: new Boolean(false));
	}

	/**
	 * Same as the three-argument form, plus clmDeltaWdth at params 2. insertColumn uses it as the
	 * width when it is present.
	 */
	public void prepareToInsertClm(Object target, int columnIndex,
		int baseOrigin, int clmDeltaWdth) {
		this.initEdit(this.EDIT_TABLE_INSERT_COLUMN, target);

		this.params = new LinkedList();
		this.params.add(new Integer(columnIndex));
		this.params.add((baseOrigin == 99) ||
			(baseOrigin == 97) ? new Boolean(true)
				: new Boolean(false));
		this.params.add(new Integer(clmDeltaWdth));
	}

	/**
	 * params is [index, isLeft, column field, header field]. The report root is kept so that later
	 * position paths can be resolved against it.
	 */
	public void prepareToInsertClmWithData(Object target, int columnIndex,
		int baseOrigin, JetRptField column, JetRptField header) {
		this.initEdit(this.EDIT_TABLE_INSERT_COLUMN_WITH_DATA, target);
		this.params = new LinkedList();
		this.params.add(new Integer(columnIndex));
		this.params.add((baseOrigin == 99) ||
			(baseOrigin == 97) ? new Boolean(true)
				: new Boolean(false));
		this.params.add(column);
		this.params.add(header);
		reportRoot = (JetRptObject) JetObject.getRoot((JetObject) target);
	}

	/**
	 * Adds clmDeltaWdth at params 4. insertColumnWithData uses it in place of the default width.
	 */
	public void prepareToInsertClmWithData(Object target, int columnIndex,
		int baseOrigin, JetRptField column, JetRptField header, int clmDeltaWdth) {
		this.initEdit(this.EDIT_TABLE_INSERT_COLUMN_WITH_DATA, target);
		this.params = new LinkedList();
		this.params.add(new Integer(columnIndex));
		this.params.add((baseOrigin == 99) ||
			(baseOrigin == 97) ? new Boolean(true)
				: new Boolean(false));
		this.params.add(column);
		this.params.add(header);
		this.params.add(new Integer(clmDeltaWdth));
		reportRoot = (JetRptObject) JetObject.getRoot((JetObject) target);
	}

	/**
	 * params is [newGroup, newGroupName, tableColumn, flag]. insertGroup passes params 2 before
	 * params 1, and insertGroup and undoInsertGroup use the flag to find the new group next to
	 * params 0.
	 */
	public void prepareToInsertGroup(Object target, Object newGroup,
		String newGroupName, String tableColumn, int baseOrigin) {
		this.initEdit(this.EDIT_TABLE_INSERT_GROUP, target);

		this.params = new LinkedList();
		this.params.add((JetRptTableGroup) newGroup);
		this.params.add(newGroupName);
		this.params.add(tableColumn);
		this.params.add((baseOrigin == 99) ||
			(baseOrigin == 97) ? new Boolean(true)
				: new Boolean(false));
	}

	/**
	 * params is [rowNum, rowIndex, above]. insertRow and undoInsertRow use the above flag to
	 * choose rowNum or rowNum + 1 as the position of the new row.
	 */
	public void prepareToInsertRow(Object target, int rowNum, int rowIndex,
		int baseOrigin) {
		this.initEdit(this.EDIT_TABLE_INSERT_ROW, target);

		this.params = new LinkedList();
		this.params.add(new Integer(rowNum));
		this.params.add(new Integer(rowIndex));
		this.params.add((baseOrigin == 99) ||
			(baseOrigin == 97) ? new Boolean(true)
				: new Boolean(false));
	}

	/**
	 * Stores each cell's position as {x, y} rather than the cell itself. mergeCells looks the
	 * cells up again by row (index[1]) and column (index[0]).
	 */
	public void prepareToMergeCells(Object target, Vector cells) {
		this.initEdit(this.EDIT_TABLE_MERGE_CELLS, target);
		this.params = new LinkedList();

		Vector tempObj = new Vector(cells.size());
		Object tempContents = null;

		for (int i = 0; i < cells.size(); i++) {
			JetRptTableCell cell = (JetRptTableCell) cells.get(i);
			tempObj.add(new int[] { cell.getXIndex(), cell.getYIndex() });
		}

		params.add(tempObj);
	}

	/**
	 * params is [clmIndex, shiftSet, direction]. undoMoveColumn uses these values to work out
	 * where the column now is and moves it back.
	 */
	public void prepareToMoveColumn(Object target, int clmIndex, int shiftSet,
		int direction) {
		this.initEdit(this.EDIT_TABLE_MOVE_COLUMN, target);

		this.params = new LinkedList();
		this.params.add(new Integer(clmIndex));
		this.params.add(new Integer(shiftSet));
		this.params.add((direction == 99) ||
			(direction == 97) ? new Boolean(true)
				: new Boolean(false));
	}

	/**
	 * params is [clm1, clm2]. undoPivotColumn calls the same pivot with the two indexes swapped.
	 */
	public void prepareToPivotColumn(Object target, int clm1, int clm2) {
		this.initEdit(this.EDIT_TABLE_PIVOT_COLUMN, target);

		this.params = new LinkedList();
		this.params.add(new Integer(clm1));
		this.params.add(new Integer(clm2));
	}

	/**
	 * Both groups are stored as position paths. pivotGroup and undoPivotGroup resolve them against
	 * the table's root each time they run.
	 */
	public void prepareToPivotGroup(Object target, Object table1, Object table2,
		int direction) {
		this.initEdit(this.EDIT_TABLE_PIVOT_GROUP, target);

		this.params = new LinkedList();
		this.params.add(checkPos((JetRptTableGroup)table1));
		this.params.add(checkPos((JetRptTableGroup)table2));
		this.params.add((direction == 99) ||
			(direction == 97) ? new Boolean(true)
				: new Boolean(false));
	}

	/**
	 * params is [columnIndex]. removeColumn appends the saved column at params 1, and only then
	 * can undoRemoveColumn restore it.
	 */
	public void prepareToRemoveColumn(Object target, int columnIndex) {
		this.initEdit(this.EDIT_TABLE_REMOVE_COLUMN, target);

		this.params = new LinkedList();
		this.params.add(new Integer(columnIndex));
	}

	/**
	 * params is [group, path of its parent, the group's header and footer rows, table snapshot].
	 * undoRemoveGroup reinserts the group under the resolved parent and then applies the
	 * snapshot's cell info.
	 */
	public void prepareToRemoveGroup(Object target, Object group) {
		this.initEdit(this.EDIT_TABLE_REMOVE_GROUP, target);

		this.params = new LinkedList();
		Vector groupObj = ((JetRptTableGroup) group).getChildren();
		Vector tempLst = new Vector();
		for (int i = 0, n = groupObj.size(); i < n; i++) {
			Object obj = groupObj.get(i);
			if ((obj instanceof JetRptTableGroupHeader) ||
				(obj instanceof JetRptTableGroupFooter)) {
				tempLst.add(obj);
			}
		}
		params.add((JetRptObject) group);
		params.add(checkPos((JetRptObject)((JetRptTableGroup) group).getParent()));
		params.add(tempLst);
		// The snapshot is taken before the group is removed, so it still describes the cells as
		// they were.
		TableInfo temptableInfo = TableInfo.getTableInfo((JetRptNewTable) target);
		params.add(temptableInfo);
	}

	/**
	 * params becomes [rowNum, section code, per-column children, copy of the row's children, the
	 * row object]. undoRemoveRow rebuilds the row, its contents and its merges from these entries.
	 */
	public void prepareToRemoveRow(Object target, int rowNum) {
	    this.initEdit(this.EDIT_TABLE_REMOVE_ROW, target);

		this.params = new LinkedList();
		this.params.add(new Integer(rowNum));
		JetRptTableRowObject rowObject = ObjectLogicFactory.getTableLogic().getTableRow(table, rowNum);
	
		// Section code: 2 for detail, 1 for footer, 0 for header, 4 for group footer and 3 for
		// anything else. undoRemoveRow passes it to insertRow as the row index argument.
		int section = rowObject instanceof JetRptTableDetail
			? 2
			: rowObject instanceof JetRptTableFooter
			? 1
			: rowObject instanceof JetRptTableHeader ? 0 : rowObject instanceof JetRptTableGroupFooter ? 4 : 3;
		this.params.add(new Integer(section));
		int colNum = ObjectLogicFactory.getTableLogic().getColumnNum(table);
		// Records only the first column of each run that returns the same children Vector as the
		// previous column, and leaves the others null. Example: with four columns where columns 1
		// and 2 give the same Vector, mc is [v0, v1, null, v3]. undoRemoveRow treats the null runs
		// as merges.
		Vector tmpVec = null;
		Vector[] mc = new Vector[colNum];
		for (int i = 0; i < colNum; i++) {
			Vector clm = ObjectLogicFactory.getTableLogic().getTableCell(table, rowNum, i).getChildren();
			if (!(clm == tmpVec)) {
				mc[i] = new Vector(clm.size());
				mc[i].addAll(clm);
				tmpVec = clm;
			}
		}

		this.params.add(mc);
		// A copy of the row's children list is kept. undoRemoveRow copies cell formats from it by
		// position.
		Vector children = new Vector();
		children.addAll(rowObject.getChildren());
		this.params.add(children);
		this.params.add(rowObject);

	}

	/**
	 * params is [new width, current width in units]. undoSetBorderWidth sets the second value
	 * back.
	 */
	public void prepareToSetBorderWidth(Object target, int borderWidth) {
		this.initEdit(this.EDIT_TABLE_SET_BORDER_WIDTH, target);

		this.params = new LinkedList();
		this.params.add(new Integer(borderWidth));
		params.add(new Integer(table.borderWidth.getUnit()));
	}

	/**
	 * This form records undo by default (true). prepareToSetRowHeight's short form defaults to
	 * false.
	 */
	public void prepareToSetColumnWidth(Object target, int columnIndex,
		int columnWidth) {
		this.prepareToSetColumnWidth(target, columnIndex, columnWidth, true);
	}

	/**
	 * params is [index, new width, old width in units, undoRecord]. Both directions pass
	 * undoRecord as the last argument to setColumnWidth.
	 */
	public void prepareToSetColumnWidth(Object target, int columnIndex,
		int columnWidth, boolean undoRecord) {
		this.initEdit(this.EDIT_TABLE_SET_COLUMN_WIDTH, target);

		this.params = new LinkedList();
		this.params.add(new Integer(columnIndex));
		this.params.add(new Integer(columnWidth));
		this.params.add(new Integer(table.getColumWidth(columnIndex).getUnit()));
		this.params.add(new Boolean(undoRecord));
	}

	/**
	 * Besides [new flag, old horizontal value], takes a snapshot of every property's unit string
	 * on the sections, cells, cell children, columns and the table. undoSetHorizontal restores all
	 * of it after switching the orientation back.
	 */
	public void prepareToSetHorizontal(Object target, boolean isHorizontal) {
		this.initEdit(this.EDIT_TABLE_SET_HORIZONTAL, target);

		this.params = new LinkedList();
		this.params.add(new Boolean(isHorizontal));	
		// undoSetHorizontal casts this stored value to Boolean.
		this.params.add(table.horizontal.getValue());
		Vector objects=collectObjects((JetRptNewTable) target);
		Hashtable rowProps=new Hashtable();
		// Cell snapshots are indexed [y][x] and sized by the row and column counts at this moment.
		Hashtable[][] cellProps=new Hashtable[table.getRowNum()][table.getColumNum()];
		Hashtable otherProps=new Hashtable();
		Object key=null;
		for (int i=0,n=objects.size();i<n;i++)
		{
			JetObject object=(JetObject)objects.elementAt(i);			
			key=null;
			if (object instanceof JetRptTableCell){
				JetRptTableCell cell=(JetRptTableCell)object;
				Enumeration theNames = cell.getProperties().keys();
				Hashtable propInfo = new Hashtable();
				while (theNames.hasMoreElements()) {
					String name = (String) theNames.nextElement();
					JetProperty jp = object.nameToProperty(name);
					// Index and span properties are left out, so restoring a snapshot does not
					// overwrite cell positions.
					if (jp != null && !isIdentityProperty(name)) {
						String nullValue=jp.toUnitString();
						if (nullValue!=null)
							propInfo.put(name, nullValue);
					}
				}
				cellProps[cell.getYIndex()][cell.getXIndex()]=propInfo;
				continue;
			}								
			Hashtable props;
			// A row object is keyed by the y index of its first cell. Any other object is keyed by
			// instance name, which undoSetHorizontal resolves with table.nameToObject.
			if (object instanceof JetRptTableRowObject){
				JetRptTableCell cell=(JetRptTableCell)((JetRptTableRowObject)object).getTableCells().elementAt(0);					
				key=new Integer(cell.getYIndex());
				props=rowProps;

			}else{
				key=object.getInstName();
				props=otherProps;
			}
			Enumeration theNames = object.getProperties().keys();
			while (theNames.hasMoreElements()) {
				String name = (String) theNames.nextElement();
				JetProperty jp = object.nameToProperty(name);
				if (jp != null) {
					String nullValue = jp.toUnitString();
					Hashtable propInfo = (Hashtable) props.get(key);
					if (propInfo == null) {
						propInfo = new Hashtable();
						props.put(key, propInfo);
					}
					// Null unit strings are skipped, but the object still gets an entry in the
					// map, even if that entry is empty.
					if (nullValue != null) {
						propInfo.put(name, nullValue);
					}
				}
			}
		}
		this.params.add(rowProps);
		this.params.add(cellProps);
		this.params.add(otherProps);
	}
	
	/**
	 * These are the cell index and span property names that prepareToSetHorizontal leaves out of
	 * cell snapshots.
	 */
	private boolean isIdentityProperty(String propName){
		if (propName=="tableCellId"||propName=="xIndex"||propName=="yIndex"||
				propName=="colNum"||propName=="rowNum")
			return true;
		else
			return false;
	}

	/**
	 * Order of the result: each section, then each of its cells followed by that cell's children,
	 * then every table column, and last the table itself.
	 */
	private Vector collectObjects(JetRptNewTable t){
		Vector objects=new Vector();
		Vector sections=t.getSections();
		for (int i=0,m=sections.size();i<m;i++){
			JetRptTableRowObject section=(JetRptTableRowObject)sections.get(i);
			objects.add(section);
			Vector clms=section.getTableCells();
			for (int j=0,n=clms.size();j<n;j++){
				JetRptTableCell cell=(JetRptTableCell)clms.elementAt(j);
				if (cell instanceof JetRptTableCell){
					objects.add(cell);
					objects.addAll(cell.getChildren());
				}
			}
		}
		int clmnum=t.getColumNum();
		for (int i=0;i<clmnum;i++)
			objects.add(t.getTableColumn(i));
		objects.add(t);
		return objects;
	}

	/**
	 * This form passes undoRecord false, unlike prepareToSetColumnWidth's short form.
	 */
	public void prepareToSetRowHeight(Object target, int rowNum, int rowHeight) {
		this.prepareToSetRowHeight(target, rowNum, rowHeight, false);
	}

	/**
	 * params is [rowNum, new height, old height in units, undoRecord], the same layout as the
	 * column width form.
	 */
	public void prepareToSetRowHeight(Object target, int rowNum, int rowHeight,
		boolean undoRecord) {
		this.initEdit(this.EDIT_TABLE_SET_ROW_HEIGHT, target);

		this.params = new LinkedList();
		this.params.add(new Integer(rowNum));
		this.params.add(new Integer(rowHeight));
		this.params.add(new Integer(table.getRowHeight(rowNum).getUnit()));
		this.params.add(new Boolean(undoRecord));
	}

	/**
	 * params 1 records whether the column was hidden. undoShowColumn hides it again only in that
	 * case.
	 */
	public void prepareToShowColumn(Object target, int columnIndex) {
		this.initEdit(this.EDIT_TABLE_SHOW_COLUMN, target);

		this.params = new LinkedList();
		this.params.add(new Integer(columnIndex));
		this.params.add(new Boolean(ObjectLogicFactory.getTableLogic()
			.isHiddenColumn(table, columnIndex)));
	}
	
	/**
	 * Only the index array is stored. undoShowColumns passes it to hideColumns.
	 */
	public void prepareToShowColumn(Object target, int[] columnIndex) {
		this.initEdit(this.EDIT_TABLE_SHOW_COLUMNS, target);

		this.params = new LinkedList();
		this.params.add(columnIndex);
	}

	/**
	 * params is [row of the merged cell, {x, y} of the cell]. unMerge appends the positions of the
	 * cells that result, so that undoUnMerge can merge them again.
	 */
	public void prepareToUnMerge(Object target, Object cellObject) {
		this.initEdit(EDIT_TABLE_UNMERGE, target);
		
		this.params=new LinkedList();
		table=(JetRptNewTable)target;		
		JetRptTableRowObject row=ObjectLogicFactory.getTableLogic().
		getTableRow(table, ((JetRptTableCell)cellObject).getYIndex());
		int[] position={((JetRptTableCell)cellObject).getXIndex(),
				((JetRptTableCell)cellObject).getYIndex()};
		params.add(row);
		params.add(position);
	}
	
	/**
	 * Order matters. prepareInfo first prunes unmatched detail fields and flattens unmatched
	 * groups in styleInfo, then its cells info is refreshed against the table. params is
	 * [styleInfo, snapshot of the current table], and undoFormat later passes the snapshot to
	 * format.
	 */
	public void prepareToFormat(Object target, TableInfo styleInfo){
		this.initEdit(this.EDIT_TABLE_FORMAT, target);
		prepareInfo(styleInfo);
		styleInfo.refreshCellsInfo(table);
		this.params=new LinkedList();
		this.params.add(styleInfo);
		this.params.add(TableInfo.getTableInfo(table));//the current state, used by undo
		reportRoot=(JetRptObject) JetObject.getRoot((JetObject) target);
	}
	
	/**
	 * Removes display infos that do not match data from the first detail info found, then flattens
	 * unmatched groups under each top-level group.
	 */
	private void prepareInfo(TableInfo style) {
		DetailInfo detailInfo = findDetailInfo(style);
		if (detailInfo != null) {
			Vector fieldInfos = detailInfo.getDisplayInfos();
			if (fieldInfos != null) {
				// Walks backwards, so removing an entry does not shift the entries not yet
				// visited.
				for (int i = fieldInfos.size() - 1; i >= 0; i--) {
					DisplayFieldInfo fldInfo = (DisplayFieldInfo)fieldInfos.get(i);
					if (!fldInfo.isDataMatch()) {
						detailInfo.removeDisplayInfo(fldInfo);
					}
				}
			}
		}
		
		Vector children = style.getChildren();
		for (int i = 0; children != null && i < children.size(); i++) {
			Object child = children.get(i);
			if (child instanceof GroupInfo) {
				flattenGroup((GroupInfo)child);
			}
		}
	}

	/**
	 * Returns at the first child that is either a DetailInfo or a GroupInfo. If a group comes
	 * first, the result of searching that group is returned, even when it is null, and later
	 * siblings are not checked.
	 */
	private DetailInfo findDetailInfo(Object info) {
		Vector children = null;
		if (info instanceof TableInfo) {
			children = ((TableInfo)info).getChildren();
		} else if (info instanceof GroupInfo) {
			children = ((GroupInfo)info).getChildren();
		}
		for (int i = 0; children != null && i < children.size(); i++) {
			Object child = children.get(i);
			if (child instanceof DetailInfo) {
				return (DetailInfo)child;
			} else if (child instanceof GroupInfo){
				return findDetailInfo((GroupInfo)child);
			}
		}
		return null;
	}
	
	/**
	 * A group that does not match data has its children appended to its parent and is then
	 * removed. The walk then continues over the parent's children, which now include the moved
	 * ones. Example: Table[G1 unmatched [G2, D]] becomes Table[G2, D], and G2 is then checked.
	 */
	private void flattenGroup(GroupInfo grpInfo) {
		Object parent = grpInfo.getParent();
		Vector children = null;
		if (!grpInfo.isDataMatch()) {
			children = grpInfo.getChildren();
			if (parent instanceof GroupInfo) {
				for (int i = 0; children != null && i < children.size(); i++) {
					((GroupInfo)parent).addChild(children.get(i));
				}
				((GroupInfo)parent).removeChild(grpInfo);
				children =	((GroupInfo)parent).getChildren();	
			} else if (parent instanceof TableInfo) {
				for (int i = 0; children != null && i < children.size(); i++) {
					((TableInfo)parent).addChild(children.get(i));
				}
				((TableInfo)parent).removeChild(grpInfo);
				children =	((TableInfo)parent).getChildren();	
			}
		} else {
			children = grpInfo.getChildren();	
		}
		
		for (int i = 0; children != null && i < children.size(); i++) {
			Object child = children.get(i);
			if (child instanceof GroupInfo) {
				flattenGroup((GroupInfo)child);
			}
		}
	}

	/**
	 * params is [group path, oldName, dataField, old groupBy, old blColumnName, properties of each
	 * group-name object keyed by its path]. drillGroup uses params 1 and 2, and undoDrillGroup
	 * uses params 3, 4 and 5.
	 */
	public void prepareToDrillGroup(Object target, Object group, String oldName,
		String dataField) {
		this.initEdit(this.EDIT_TABLE_DRILL_GROUP, target);
		this.params = new LinkedList();
		this.params.add(checkPos((JetRptTableGroup) group));
		this.params.add(oldName);
		this.params.add(dataField);
		this.params.add(((JetRptTableGroup) group).groupBy.toUnitString());
		this.params.add(((JetRptTableGroup) group).blColumnName.toUnitString());
		Vector groups = ((JetRptTableGroup) group).getGroupNames();
		Hashtable props = new Hashtable();
		for (int i = 0; i < groups.size(); i++) {
			JetRptObject obj= (JetRptObject) groups.elementAt(i);
			props.put(checkPos(obj), getProperties(obj));
		}
		this.params.add(props);
	}
	
	/**
	 * Takes a snapshot of each property's unit string and skips properties whose value is null.
	 */
	private Hashtable getProperties(JetRptObject obj){
		Hashtable prop = new Hashtable();
		Hashtable theProperties = obj.getProperties();
		Enumeration theNames = theProperties.keys();
		while (theNames.hasMoreElements()) {
			String name = (String) theNames.nextElement();
			JetProperty jp = (JetProperty) theProperties.get(name);
			if (jp.toUnitString() != null) {
				prop.put(name, jp.toUnitString());
			}
		}
		return prop;
	}

	/**
	 * Only an edit sets undoable. A create leaves both flags false. The table is returned in both
	 * cases.
	 */
	protected Object doAtomicAction() {
		switch (this.actionType) {
		case 1:
			this.create();
			break;

		case 4:
			this.edit();
			this.undoable = true;
			break;
		}

		return this.table;
	}

	/**
	 * Takes the TableInfo path when params 0 holds one; otherwise builds the table from the three
	 * size numbers and the redraw flag.
	 */
	public void create() {
		if (this.params.get(0) instanceof TableInfo) {
			TableInfo tableInfo = (TableInfo) this.params.get(0);
			table = ObjectLogicFactory.getTableLogic().createTable(tableInfo);
			
		} else {
			table = ObjectLogicFactory.getTableLogic().createTable(
				((Integer) this.params.get(0)).intValue(),
				((Integer) this.params.get(1)).intValue(),
				((Integer) this.params.get(2)).intValue(),
				((Boolean) this.params.get(3)).booleanValue());

		}
	}

	/**
	 * Returns the table created or edited. It is null before any preparation or run has set the
	 * table.
	 */
	public Object getCreation() {
		return this.table;
	}

	/**
	 * redo() calls this again, so every do method must give the same result when run after its own
	 * undo.
	 */
	public void edit() {
		switch (this.editType) {
		case EDIT_TABLE_ADD_GROUP:
			this.addGroup();

			break;
			
		case EDIT_TABLE_UNMERGE:
			this.unMerge();
			
			break;

		case EDIT_TABLE_HIDE_COLUMN:
			this.hideColumn();

			break;

		case EDIT_TABLE_INSERT_COLUMN:
			this.insertColumn();

			break;

		case EDIT_TABLE_INSERT_COLUMN_WITH_DATA:
			this.insertColumnWithData();

			break;

		case EDIT_TABLE_INSERT_GROUP:
			this.insertGroup();

			break;

		case EDIT_TABLE_INSERT_ROW:
			this.insertRow();

			break;

		case EDIT_TABLE_MERGE_CELLS:
			this.mergeCells();

			break;

		case EDIT_TABLE_MOVE_COLUMN:
			this.moveColumn();

			break;

		case EDIT_TABLE_PIVOT_COLUMN:
			this.pivotColumn();

			break;

		case EDIT_TABLE_PIVOT_GROUP:
			this.pivotGroup();

			break;

		case EDIT_TABLE_REMOVE_COLUMN:
			this.removeColumn();

			break;

		case EDIT_TABLE_REMOVE_GROUP:
			this.removeGroup();

			break;

		case EDIT_TABLE_REMOVE_ROW:
			this.removeRow();

			break;

		case EDIT_TABLE_SET_BORDER_WIDTH:
			this.setBorderWidth();

			break;

		case EDIT_TABLE_SET_COLUMN_WIDTH:
			this.setColumnWidth();

			break;

		case EDIT_TABLE_SET_HORIZONTAL:
			this.setHorizontal();

			break;

		case EDIT_TABLE_SET_ROW_HEIGHT:
			this.setRowHeight();

			break;

		case EDIT_TABLE_SHOW_COLUMN:
			this.showColumn();

			break;
		case EDIT_TABLE_FORMAT:
			this.format();
			break;

		case EDIT_TABLE_DRILL_GROUP:
			this.drillGroup();
			break;

		case EDIT_TABLE_HIDE_COLUMNS:
			this.hideColumns();
			break;
			
		case EDIT_TABLE_SHOW_COLUMNS:
			this.showColumns();
			break;			
		}
	}

	/**
	 * Only edits are reversed. For a create only the flags change, and the table is returned
	 * unchanged.
	 */
	public Object undo() {
		switch (this.actionType) {
		case 4:
			switch (this.editType) {
			case EDIT_TABLE_ADD_GROUP:
				this.undoAddGroup();
				break;

			case EDIT_TABLE_HIDE_COLUMN:
				this.undoHideColumn();

				break;

			case EDIT_TABLE_INSERT_COLUMN:
				this.undoInsertColumn();

				break;

			case EDIT_TABLE_INSERT_COLUMN_WITH_DATA:
				this.undoInsertColumnWithData();

				break;

			case EDIT_TABLE_INSERT_GROUP:
				this.undoInsertGroup();

				break;

			case EDIT_TABLE_INSERT_ROW:
				this.undoInsertRow();

				break;

			case EDIT_TABLE_MERGE_CELLS:
				this.undoMergeCells();

				break;

			case EDIT_TABLE_MOVE_COLUMN:
				this.undoMoveColumn();

				break;

			case EDIT_TABLE_PIVOT_COLUMN:
				this.undoPivotColumn();

				break;

			case EDIT_TABLE_PIVOT_GROUP:
				this.undoPivotGroup();

				break;

			case EDIT_TABLE_REMOVE_COLUMN:
				this.undoRemoveColumn();

				break;

			case EDIT_TABLE_REMOVE_GROUP:
				this.undoRemoveGroup();

				break;

			case EDIT_TABLE_REMOVE_ROW:
				this.undoRemoveRow();

				break;

			case EDIT_TABLE_SET_BORDER_WIDTH:
				this.undoSetBorderWidth();

				break;

			case EDIT_TABLE_SET_COLUMN_WIDTH:
				this.undoSetColumnWidth();

				break;

			case EDIT_TABLE_SET_HORIZONTAL:
				this.undoSetHorizontal();

				break;

			case EDIT_TABLE_SET_ROW_HEIGHT:
				this.undoSetRowHeight();

				break;

			case EDIT_TABLE_SHOW_COLUMN:
				this.undoShowColumn();

				break;
				
			case EDIT_TABLE_UNMERGE:
				this.undoUnMerge();
				
				break;
			case EDIT_TABLE_FORMAT:
				this.undoFormat();				
				break;
			case EDIT_TABLE_DRILL_GROUP:
				this.undoDrillGroup();
				break;
			case EDIT_TABLE_HIDE_COLUMNS:
				this.undoHideColumns();
				break;
			case EDIT_TABLE_SHOW_COLUMNS:
				this.undoShowColumns();
				break;
			}

			break;
		}

		this.undoable = false;
		this.redoable = true;

		return this.table;
	}

	/**
	 * Runs the edit again on the params left by undo. Several undo methods remove the entries that
	 * their do method appended, so that the do method can add them again.
	 */
	public Object redo() {
		switch (this.actionType) {
		case 4:
			this.edit();
			break;
		}

		this.undoable = true;
		this.redoable = false;

		return this.table;
	}

	/**
	 * Returns null, so there is no separate converse action.
	 */
	public AtomicAction getConverse() {
		return null;
	}

	public boolean isUndoable() {
		return this.undoable;
	}

	public boolean isRedoable() {
		return this.redoable;
	}

	/**
	 * After the group is added, finds it again: the only group panel if there is just one,
	 * otherwise the first panel whose names match params. Style is then applied to its header and
	 * footer rows only.
	 */
	private void addGroup() {
		JetRptTableGroup group=null;
		if (params.get(0) instanceof JetRptTableGroup) {
			group = (JetRptTableGroup)params.get(0);
			// Both branches pass groupName before newGroup to addGroup.
			ObjectLogicFactory.getTableLogic().addGroup(
					(JetRptTableGroup)params.get(0), 
					(String)params.get(2),
					(String)params.get(1));
		} else {
			ObjectLogicFactory.getTableLogic().addGroup(table, (String)params.get(1),
					(String)params.get(0));
		}

		Vector children;
		Vector groups = table.getGroupPanels();
		if (groups.size() == 1) {
			group = (JetRptTableGroup)groups.elementAt(0);
		} else {
			for (int i = 0; i < groups.size(); i++) {
				JetRptTableGroup added = (JetRptTableGroup)groups.get(i);
				if (isAddedGroup(added)) {
					group = added;
					break;
				}				
			}
		}
		children = (group.getChildren() == null) ? new Vector() : group.getChildren();
		Vector children1 = new Vector(0);
		for (int i = 0; i < children.size(); i++) {
			Object obj = children.elementAt(i);
			if ((obj instanceof JetRptTableGroupHeader)
				|| (obj instanceof JetRptTableGroupFooter)) {
				children1.add(obj);
			}
		}
		applyStyle(children1);		
	}
	
	/**
	 * Removes every group panel whose column and group-by names match the stored ones, not only
	 * the first match.
	 */
	private void undoAddGroup(){
		JetRptTableGroup groupName=null;		
		Vector groups = table.getGroupPanels();
		int size=groups.size();
		//Delete the groups matching the stored column and group-by names.
		for (int i=0;i<size;i++){
			groupName=(JetRptTableGroup) groups.get(i);
			if (isAddedGroup(groupName)){
				ObjectLogicFactory.getTableLogic().removeGroup(groupName);
			}
		}
	}
	
	/**
	 * Whether the group has the column and group-by names that addGroup was given: params 1 and 2
	 * when params 0 is the parent group, else params 0 and 1.
	 */
	private boolean isAddedGroup(JetRptTableGroup group) {
		// Example with a parent group: params is [parent, newGroup, groupName], so n is 1,
		// blColumnName must equal newGroup and groupBy must equal groupName.
		int n = (params.get(0) instanceof JetRptTableGroup) ? 1 : 0;
		return group.blColumnName.toUnitString().equals((String)params.get(n))
				&& group.groupBy.toUnitString().equals((String)params.get(n+1));
	}
	
	/**
	 * The group is found from its stored path against the table root, then drilled to the new name
	 * and data field.
	 */
	private void drillGroup() {
		JetRptObject root = (JetRptObject) JetObject.getRoot(table);
		JetRptTableGroup group = (JetRptTableGroup) getObjAtPos(root, (int[])params.get(0));
		ObjectLogicFactory.getTableLogic().drillTo(group, (String)params.get(1), (String)params.get(2));
	}
	
	/**
	 * Drills back using the saved groupBy and column name, then sets every saved property of each
	 * group-name object back to its old unit string.
	 */
	private void undoDrillGroup() {
		JetRptObject root = (JetRptObject) JetObject.getRoot(table);
		JetRptTableGroup group = (JetRptTableGroup) getObjAtPos(root, (int[])params.get(0));
		ObjectLogicFactory.getTableLogic().drillTo(group, (String)params.get(3), (String)params.get(4));
		Hashtable setProps = (Hashtable) params.get(5);
		Enumeration pos = setProps.keys();
		while (pos.hasMoreElements()) {
			int[] position = (int[]) pos.nextElement();
			JetRptObject obj = getObjAtPos(root, position);
			Hashtable props = (Hashtable) setProps.get(position);
			Enumeration propNames = props.keys();
			while (propNames.hasMoreElements()) {
				String name = (String) propNames.nextElement();
				obj.nameToProperty(name).setUnitValue((String) props.get(name));
			}
		}
	}

	/**
	 * Runs the table logic's format, then applyFormatResult to make the structural changes and
	 * record them for undo. It then styles the objects that were added, computes style properties
	 * from the CSS and saves their current values before setting the new ones. A CSS error is
	 * traced, and an empty property table is used instead.
	 */
	private void format() {
		TableInfo info=(TableInfo)params.get(0);
		TableActionResult result=ObjectLogicFactory.getTableLogic().format(
				table,info, null);  
		formatResult=applyFormatResult(result);	
		Vector childObj=new Vector(0);
		for (int i=0;addedObjectPositions!=null&&i<addedObjectPositions.size();i++)
			childObj.add(getObjAtPos(reportRoot, (int[])addedObjectPositions.get(i)));
		applyStyle(childObj);
		Hashtable props = new Hashtable(0);
		try {
			props = getStyleProps(JetRptReport.getReport(table), table, info.getStyle(),
			 		info.isStyleInherit(), false);
		} catch (JCSSException e) {
			JRLog.trace(6, e);
		}
		collectBorderColors(props);
		ObjectLogicFactory.getViewLogic().setProperties(table, props, true);
	}
	
	/**
	 * Makes the structural changes that the format result lists and returns a new result holding
	 * what undoFormat needs to reverse them. A null result gives null.
	 */
	private TableActionResult applyFormatResult(TableActionResult result) {
		TableActionResult deletedResult = new TableActionResult();
		if (result == null)
			return null;
	
		// replace fields with ones created from their display info
		Hashtable replacingObjs = result.getReplacingObjectsMap();
		// Each old field is replaced, at the same child index, by a field built from its display
		// info. The map stores old field to new field's path, and undoReplaceFields swaps them
		// back.
		if (replacingObjs != null) {
			Enumeration replacings = replacingObjs.keys();
			while (replacings.hasMoreElements()) {
				JetRptField oldField = (JetRptField) replacings.nextElement();
				JetContainable oldParent = oldField.getParent();
				DisplayFieldInfo fldInfo = (DisplayFieldInfo)replacingObjs.get(oldField);
				int deletedIdx = oldParent.getChildren().indexOf(oldField);
				JetRptField fld = ObjectLogicFactory.getSectionObjectLogic()
							.createField(fldInfo);
				ObjectLogicFactory.getBasicComponentLogic()
							.remove(oldField);
				ObjectLogicFactory.getBasicComponentLogic()
							.add(oldParent, fld, deletedIdx);	
				deletedResult.putReplacingObjectsMap(oldField, checkPos(fld));
			}
		}
			
		// Fields changed in place are copied over with their original display info, so
		// undoReplaceFields can reset them.
		Hashtable replacedObjs = result.getReplacedObjectsMap();
		if (replacedObjs != null) {
			Enumeration replaceds = replacedObjs.keys();
			while (replaceds.hasMoreElements()) {
				JetRptField nField = (JetRptField) replaceds.nextElement();
				deletedResult.putReplacedObjectsMap(nField, 
					(DisplayFieldInfo)replacedObjs.get(nField));	
			}		
		}
	
		// save deleted objects in table action result
		Vector deletedObjs = result.getDeletedObjects();
		// Each deleted object gets two entries: object to its own path, and that path to its
		// parent's path. undoFormat follows this chain to find the parent and the child index for
		// re-insertion.
		for (int i = 0; i < deletedObjs.size(); i++) {
			JetRptObject deletedField = (JetRptObject) deletedObjs.get(i);
			int[] parentIdx = checkPos((JetRptObject)deletedField.getParent());
			int[] childIdx = checkPos(deletedField);
			deletedResult.putDeleteObjMap(deletedField, childIdx);
			deletedResult.putDeleteObjMap(childIdx, parentIdx);			
			deletedResult.addDeletedObjects(deletedField);
			ObjectLogicFactory.getBasicComponentLogic().remove(deletedField);
		}
	
		// Goes from the highest index down, so removing column i does not shift lower columns
		// still to check. Example: with indexes 1 and 3 deleted from five columns, 3 goes first
		// and column 1 stays at 1.
		for (int i = table.getColumNum()-1; i >=0; i--) {
			if (deletedColumns==null)
				deletedColumns=new IntKeyHashtable();
			if (result.getDeletedClmIndex().contains(i)) {
				Vector addObj=saveAndRemoveColumn(i);
				if (addObj!=null)
					deletedColumns.put(i,addObj);
			}		
		}
		
		//insert the added columns
	 	for (int n=0;n<result.getAddedClmIndex().size();n++) { 
	 		// An index at or beyond the column count is inserted after index - 1; any other index
	 		// is inserted before index. Example: with three columns, index 3 gives insertIdx 2,
	 		// isFirst false, and the new column lands at 3.
	 		int index = result.getAddedClmIndex().elementAt(n);
	 		addedColumns.addElement(index);	
	 		int columnNum = table.getColumNum();	 		
	 		boolean isFirst = true;	 	
	 		int insertIdx = index;
	 		if (index >= columnNum) {
	 			insertIdx--;
	 			isFirst = false;
	 		}
	 		
	 		Object obj = result.getField(index);
	 		// The default width is 6000, or 1037 for a horizontal table. A template object's width
	 		// overrides it, or its height when the table is horizontal.
	 		int widthDefault=6000;
	 		if (table.horizontal.get())
	 			widthDefault=1037;
			if (obj != null && obj instanceof JRObjectTemplate) {	
				widthDefault = ((JRObjectTemplate)obj).width.getUnit();
				if (table.horizontal.get())
					widthDefault= ((JRObjectTemplate)obj).height.getUnit();
			}
 
			Object title = result.getTitle(index);	
						
			insertColumnWithObjects(insertIdx, isFirst?true:false, widthDefault,
				(JetObject) obj, (JetObject) title);

			// Once the only remaining column has been recorded (lastColumnIndex >= 0), each
			// inserted column moves that column's later removal index one to the right.
			if (lastColumnIndex>=0)			
				lastColumnInsertIndex=lastColumnInsertIndex+1;
		}
	 	
		//put back the table's former last column
		if (lastColumnInsertIndex>=0)	
		{
			// saveAndRemoveColumn keeps the only remaining column in place, so it is removed here,
			// after the new columns exist. Example: one old column at 0 and two added at 0 and 1
			// push it to 2, which is then saved and removed. With no added columns, a padding
			// column is inserted first, using the table's width, or its height when horizontal.
			if (lastColumnMarks==null)
				lastColumnMarks=new IntKeyHashtable();
			if (lastColumnInsertIndex==0){
				if (table.horizontal.get()){
					this.insertColumnPadding(0, true, table.height.getUnit());
					lastColumnInsertIndex=lastColumnInsertIndex+1;
					addedColumns.addElement(0);
				}else{
					this.insertColumnPadding(0, true, table.width.getUnit());
					addedColumns.addElement(0);
					lastColumnInsertIndex=lastColumnInsertIndex+1;
				}						
				//a padding column was inserted at 0, so the old column is now at 1
				lastColumnMarks.put(lastColumnInsertIndex,saveAndRemoveColumn(1));
			}else
				lastColumnMarks.put(lastColumnInsertIndex,saveAndRemoveColumn(lastColumnInsertIndex));
		}	 		
	 		
		// Reset on every run. Each field added to the first cell of a row has its path recorded,
		// so undoFormat can remove it.
		this.addedObjectPositions=new Vector(0);	
		if (result.getAddingFldsMap() != null) {	
			Enumeration containables=result.getAddingFldsMap().keys();
			while (containables.hasMoreElements()) {					
				JetContainable clm = (JetContainable) containables.nextElement();
				if (clm instanceof JetRptTableRowObject) {
					// The row grows to the largest y + height among its added fields, but only for
					// a vertical table. Example: row 500 and a field at y 100 with height 600 give
					// 700.
					int add = ((JetRptTableRowObject) clm).height.getUnit();
					//add the fields to the row's first cell
					Vector fields = (Vector) result.getAddingFldsMap().get(clm);
					for (int k = 0, p = fields.size(); k < p; k++) {
						JetRptObject field = (JetRptObject) fields.elementAt(k);
						JetRptTableCell cell = (JetRptTableCell) ObjectLogicFactory
								.getTableLogic().getTableCells((JetRptTableRowObject)clm).elementAt(0);
						ObjectLogicFactory.getBasicComponentLogic().add(cell, field);						
						addedObjectPositions.add(checkPos(field));						
						if (field instanceof JRObjectTemplate) {	
							int m = ((JRObjectTemplate) field).height.getUnit()
										+ ((JRObjectTemplate) field).y.getUnit();								
							if (add < m)
								add = m;
						}
					}
					if (!table.horizontal.get())
						adjustRowHeight((JetRptTableRowObject) clm,add);
				}					
			}
		}
		
		return deletedResult;
	}
	
	/**
	 * Records each property's current unit string under its owner's path before format sets new
	 * values.
	 */
	private void collectBorderColors(Hashtable props){
		Enumeration items=props.keys();
		Hashtable temp=null;
		savedStyleProps=new Hashtable(0);
		while (items.hasMoreElements()){
			JetProperty prop=(JetProperty)items.nextElement();
			JetObject parent=prop.getParent();
			temp=(Hashtable)savedStyleProps.get(parent);
			if (temp==null){
				temp=new Hashtable(0);
				savedStyleProps.put(checkPos((JetRptObject)parent), temp);
			}
			temp.put(prop, prop.toUnitString());
		}
	}
	
	/**
	 * For each saved group, sets the saved values back on the table through setProperties.
	 */
	private void applyBorderColors(){
		Enumeration items=savedStyleProps.keys();
		while (items.hasMoreElements()){
			int[] pos=(int[])items.nextElement();
			Hashtable props=(Hashtable)savedStyleProps.get(pos);
			if (reportRoot!=null){
				JetRptObject obj=(getObjAtPos(reportRoot, pos));
				for (Enumeration itr=props.keys();itr.hasMoreElements();)
					obj.nameToProperty(((JetProperty)itr.nextElement()).getName());
			}
			ObjectLogicFactory.getViewLogic().setProperties(table, props, true);
		}
	}
	//restored to the original status	
	private void undoFormat(){
		// The order of undo is: style values, cell heights (vertical only), added objects removed
		// last to first, the former last column put back, added columns removed from the highest
		// index down, deleted columns restored, deleted objects re-added, fields swapped back, and
		// finally a format with the stored snapshot.
		applyBorderColors();
		if (!table.horizontal.get())
			restoreCellHeights();
		if (addedObjectPositions!=null){
			for (int i=addedObjectPositions.size()-1;i>=0;i--)
				ObjectLogicFactory.getBasicComponentLogic().remove
				((getObjAtPos(reportRoot, (int[])addedObjectPositions.elementAt(i))));
			}
		if(lastColumnMarks!=null)
			restoreColumn(lastColumnInsertIndex, (Vector)lastColumnMarks.get(lastColumnInsertIndex));
		
		if (addedColumns!=null)
		{
			for (int i=table.getColumNum()-1;i>=0;i--) {
				if(addedColumns.contains(i))
					removeColumnAt(i);
			}
		}
		
		if (deletedColumns!=null&&deletedColumns.size()>0){
			com.mirevo.dataservice.util.IntVector allDeletedIndex=deletedColumns.keys();
			// Restores columns in ascending index order until the map is empty, so each lower
			// column is back before a higher index is used. Example: deleted 1 and 3 are restored
			// as 1, then 3.
			for (int i=0;deletedColumns.size()>0;i++)
				if (allDeletedIndex.contains(i)){
					restoreColumn(i, (Vector)deletedColumns.get(i));					
					deletedColumns.remove(i);
				}
		}
		
		Vector deleted=formatResult.getDeletedObjects();
		Hashtable deleteObj=formatResult.getDeleteObjMap();				
		if (deleted!=null)
			for (int i=deleted.size()-1;i>=0;i--){
				JetRptObject delete=(JetRptObject)deleted.get(i);
				int[] parentIdx = (int[])deleteObj.get(delete);	
				int[] owner = (int[])deleteObj.get(parentIdx);
				JetRptObject parent =getObjAtPos(reportRoot, owner);
				int insertIdx = -1;
				if (parentIdx.length > 0) {
					insertIdx = parentIdx[parentIdx.length-1];
				}
				// The saved child index is used unless it is larger than the parent's current
				// child count, in which case -1 is passed.
				ObjectLogicFactory.getBasicComponentLogic().add((JetContainable) parent, delete
						, insertIdx > ((JetContainable) parent).getChildren().size()? -1: insertIdx);
			}
		
		undoReplaceFields(formatResult);
	
		ObjectLogicFactory.getTableLogic().format(table, (TableInfo)params.get(1), formatResult);
	}
	
	/**
	 * Fields changed in place get their names and properties back from their display info. Fields
	 * swapped for new ones are put back: the new field at the stored path is removed, and the old
	 * one is added to the same parent at the path's last index.
	 */
	private void undoReplaceFields(TableActionResult delete) {
		if (delete == null)	return;
		Hashtable dupField = delete.getReplacedObjectsMap();
		if (dupField != null) {
			Enumeration dupFields = dupField.keys();
			while (dupFields.hasMoreElements()) {
				JetRptField fld = (JetRptField) dupFields.nextElement();
				DisplayFieldInfo fldInfo = (DisplayFieldInfo)dupField.get(fld);
				// A DB field gets its column, display and business-layer names back, and a
				// parameter field its parameter and display name. A text field's display name and
				// text are both set from its own display name.
				if (fld instanceof JetRptDBField || fld instanceof JetRptParameterField) {
					if (fld instanceof JetRptDBField) {
						((JetRptDBField)fld).columnName.set(fldInfo.getFieldName());
						((JetRptDBField)fld).displayName.set(fldInfo.getDisplayName());
						((JetRptDBField)fld).blColumnName.set(fldInfo.getBLName());
					} else {
						((JetRptParameterField)fld).param.set(fldInfo.getFieldName());
						((JetRptParameterField)fld).displayName.set(fldInfo.getDisplayName());
					}
				} else if (fld instanceof JetRptTextField) { 
					((JetRptTextField)fld).displayName.set(fld.getDisplayName());
					((JetRptTextField)fld).text.set(fld.getDisplayName());
				}
				ObjectLogicFactory.getTableLogic().setFieldProps(fld, fldInfo.getProperties(), 
					fldInfo.getMarks(), true);
			}
		}
		
		Hashtable replacingObjs = (delete == null) ? null: delete.getReplacingObjectsMap();
		if (replacingObjs != null) {
			Enumeration replacings = replacingObjs.keys();
			while (replacings.hasMoreElements()) {
				JetRptField fld = (JetRptField) replacings.nextElement();
				int[] pos = (int[]) replacingObjs.get(fld);
				JetRptField oldField = (JetRptField) getObjAtPos(reportRoot, pos);
				int dropIdx = -1;
				if (pos.length > 0) {
					dropIdx = pos[pos.length-1];
				}
				
				JetContainable parent = oldField.getParent();
				ObjectLogicFactory.getBasicComponentLogic().remove(oldField);
				ObjectLogicFactory.getBasicComponentLogic().add(parent, fld, dropIdx);
			}
		}
	}

	private void hideColumn() {
		ObjectLogicFactory.getTableLogic().hideColumn(this.table,
			((Integer) this.params.get(0)).intValue());
	}
	
	/**
	 * Shows the column only if prepareToHideColumn found it visible.
	 */
	private void undoHideColumn() {
		if (!((Boolean) this.params.get(1)).booleanValue()) {
			ObjectLogicFactory.getTableLogic().showColumn(this.table,
				((Integer) this.params.get(0)).intValue());
		}
	}

	private void hideColumns() {
		ObjectLogicFactory.getTableLogic().hideColumns(this.table,
			(int[])params.get(0));
	}
	private void undoHideColumns() {
		ObjectLogicFactory.getTableLogic().showColumns(this.table, (int[])params.get(0));
	}

	/**
	 * Uses the default width of 6000, or 1037 when horizontal, unless the four-argument prepare
	 * stored a width in params 2.
	 */
	private void insertColumn() {
		int newWidthDefault = 6000;
		if (table.horizontal.get()) {
			newWidthDefault = 1037;
		}		
		// the width is only stored by the four-argument prepareToInsertClm
		if (this.params.size() > 2 && this.params.get(2) != null) {
			newWidthDefault=((Integer)params.get(2)).intValue();
		}
		this.insertColumnPadding(
			((Integer) this.params.get(0)).intValue(),
			((Boolean) this.params.get(1)).booleanValue(), newWidthDefault);
	}

	/**
	 * A width of zero or less uses the table logic's insert without a width. Style is applied to
	 * the new column, which is at index when isFirst is set and at index + 1 otherwise.
	 */
	private void insertColumnPadding(int index, boolean isFirst, int newWidth) {
		if (newWidth > 0) {
			ObjectLogicFactory.getTableLogic().insertColumn(this.table, index, isFirst, newWidth);
		} else {
			ObjectLogicFactory.getTableLogic().insertColumn(this.table, index, isFirst);
		}
		int actIdx = isFirst ? index : index+1;
		applyStyle(ObjectLogicFactory.getTableLogic().getTableCells(
			ObjectLogicFactory.getTableLogic().getTableColumn(table, actIdx)));
	}

	/**
	 * Removes the column at the position insertColumn used. Example: index 2 with isFirst false
	 * removes column 3.
	 */
	private void undoInsertColumn() {
		this.removeColumnAt(this.params.get(1).equals(Boolean.TRUE)
		? ((Integer)this.params.get(0)).intValue():((Integer)this.params.get(0)).intValue()+1);
	}
	
	private void removeColumnAt(int index){
		ObjectLogicFactory.getTableLogic().removeColumn(this.table, index);
	}
	
	/**
	 * Uses the default width unless the six-argument prepare stored one in params 4, then inserts
	 * the column with the header and field from params 3 and 2.
	 */
	private void insertColumnWithData() {
		int newWidthDefault = 6000;
		if (table.horizontal.get()) {
			newWidthDefault=1037;
		}
		// the width is only stored by the six-argument prepareToInsertClmWithData
		if (this.params.size() > 4 && this.params.get(4) != null) {
			newWidthDefault=((Integer) params.get(4)).intValue();	
		}
		
		this.insertColumnWithObjects(((Integer) this.params.get(0)).intValue(),
			((Boolean) this.params.get(1)).booleanValue(), newWidthDefault, 
			(JetRptField) this.params.get(2), (JetRptField) this.params.get(3));		
	}

	/**
	 * Inserts a column, then puts the header into the last header row before the first detail row
	 * and the field into that detail row. Example: rows header, header, detail give header row 1
	 * and detail row 2. If either row is missing, or either object is null, that object is not
	 * placed.
	 */
	private void insertColumnWithObjects(int index, boolean left, int newWidth, 
		JetObject field, JetObject header) {		
		if (newWidth > 0) {
			ObjectLogicFactory.getTableLogic().insertColumn(this.table, index, left, newWidth);
		} else {
			ObjectLogicFactory.getTableLogic().insertColumn(this.table, index, left);
		}
		
		int actIdx = left ? index : index + 1;
		JetRptTableGrid grid=this.table.getTableGrid();
		JetRptTableCell cell;	
		int rows=grid.getRowNum();
		JetRptTableRowObject row;
		int i=0, headerRow=-1, detailRow=-1;
		for (row = grid.getRowObject(i); i < rows; 
					row = grid.getRowObject(++i)) {
			if (row instanceof JetRptTableHeader) {
				headerRow = i;
			} else if (row instanceof JetRptTableDetail) {
				detailRow = i;
				break;
			}	
		}
		if (header != null && headerRow != -1) {
			JetObject cf = header;
			cell = ObjectLogicFactory.getTableLogic().getTableCell(table, headerRow, actIdx);
			ObjectLogicFactory.getBasicComponentLogic().add(cell, cf);
			// Grows the row when the object's height is greater than the cell's height (its width
			// when the table is horizontal). adjustRowHeight records the old heights for undo.
			if (cf instanceof JRObjectTemplate) {	
				int m =	((JRObjectTemplate) cf).height.getUnit();
				if (table.horizontal.get())
					m =((JRObjectTemplate) cf).width.getUnit();
				if (m > cell.height.getUnit()) {		
					adjustRowHeight(grid.getRowObject(headerRow), m);	
				}
			}
		}

		if (field != null && detailRow != -1) {
			JetObject cf = field;
			cell = ObjectLogicFactory.getTableLogic().getTableCell(table, detailRow, actIdx);
			ObjectLogicFactory.getBasicComponentLogic().add(cell, cf);
			if (cf instanceof JRObjectTemplate) {	
				int m =	((JRObjectTemplate) cf).height.getUnit();
				if (table.horizontal.get())
					m =((JRObjectTemplate) cf).width.getUnit();
				if (m > cell.height.getUnit()) {		
					adjustRowHeight(grid.getRowObject(detailRow), m);	
				}
			}
		}
		applyStyle(ObjectLogicFactory.getTableLogic().getTableCells(
			ObjectLogicFactory.getTableLogic().getTableColumn(table, actIdx)));
	}
	
	/**
	 * Inherited styles come from the parent's style names. With no CSS file, a blank name or
	 * "None*.css", nothing is applied. Otherwise the styleList read at initEdit is applied to each
	 * child.
	 */
	private void applyStyle(Vector children){				
		String filename=ObjectLogicFactory.getViewLogic().getCSSFileName(table);
		if (ObjectLogicFactory.getViewLogic().isStyleInherit(table)) {				
			Vector classes=ObjectLogicFactory.getViewLogic().getStyleNameList
				((JetRptObject) table.getParent());
			for (int j=0,q=children.size();j<q;j++)						
				ObjectLogicFactory.getViewLogic().applyStyle(children.elementAt(j), classes, true);

		} else if (filename == null || filename.trim().equals("")
				|| filename.equals("None*.css")) {			
			return;				
		} else {
			for (int j=0,q=children.size();j<q;j++)					
				ObjectLogicFactory.getViewLogic().applyStyle(children.elementAt(j), styleList, true);						
		}	
	}

	//give the row and its cells the new height, remembering the old heights for undo
	private void adjustRowHeight(JetRptTableRowObject cf, int m){
		// areaH is the growth. Example: a row going from 500 to 700 adds 200 to the table's
		// height, and each cell and the row keep their old unit strings, keyed by path. The
		// table's height is stored only on the first call, so undo gets back the height from
		// before any growth.
		int areaH=m-cf.height.getUnit();
		Vector children = cf.getChildren();
		for (int i = 0; i < children.size(); i++) {
			Object p = children.elementAt(i);
			if (p instanceof JetRptTableCell) {
				if (originalHeights==null)
					originalHeights=new Hashtable();
				originalHeights.put(checkPos((JetRptObject) p),
						((JetRptTableCell)p).height.toUnitString());
				((JetRptTableCell) p).height.setUnitValue(m);
			}
		}	
		originalHeights.put(checkPos(cf), cf.height.toUnitString());
		cf.height.setUnitValue(m);
		if (originalTableHeight==null)
			originalTableHeight=table.height.toUnitString();
		table.height.setUnitValue(table.height.getUnit()+areaH);
			
	}
	
	//recover the original size
	private void restoreCellHeights(){
		// Sets the table's height back and clears the stored value. Each saved path is resolved
		// against reportRoot, and a failure is printed and skipped so the other heights are still
		// restored.
		if (originalTableHeight!=null){
			table.height.setUnitValue(originalTableHeight);
			originalTableHeight=null;
		}
		if (this.originalHeights!=null){
			Enumeration records=originalHeights.keys();
			while (records.hasMoreElements()){
				int[] pos=(int[])records.nextElement();
				JetRptObject f=null;
				try {
					f = getObjAtPos(reportRoot, pos);	
					if (f instanceof JRObjectTemplate)
						((JRObjectTemplate)f).height.setUnitValue((String)originalHeights.get(pos));
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Heights are restored before the column is removed, while the paths saved by adjustRowHeight
	 * still point to the same objects.
	 */
	private void undoInsertColumnWithData() {
		this.restoreCellHeights();
		this.undoInsertColumn();
	}

	/**
	 * After inserting, the new group is taken to be the neighbour of params 0 among the group
	 * panels: the one before it when the flag is true, otherwise the one after it. Only its header
	 * and footer rows are styled.
	 */
	private void insertGroup() {
		ObjectLogicFactory.getTableLogic().insertGroup(
			(JetRptTableGroup) this.params.get(0),
			(String) this.params.get(2), (String) this.params.get(1),
			((Boolean) this.params.get(3)).booleanValue());

		JetRptTableGroup group = (JetRptTableGroup) params.get(0);
		Vector groups = table.getGroupPanels();
		for (int i = 0; i < groups.size(); i++) {
			if (groups.get(i) == group) {
				group = ((Boolean)params.get(3)).booleanValue() ?
						(JetRptTableGroup)groups.get(i-1) : (JetRptTableGroup)groups.get(i+1);
				break;
			}				
		}
		Vector children = (group.getChildren() == null) ? new Vector() : group.getChildren();
		Vector children1 = new Vector(0);
		for (int i = 0; i < children.size(); i++) {
			Object obj = children.elementAt(i);
			if ((obj instanceof JetRptTableGroupHeader)
				|| (obj instanceof JetRptTableGroupFooter)) {
				children1.add(obj);
			}
		}
		applyStyle(children1);
	}

	/**
	 * Finds the inserted group with the same neighbour rule as insertGroup and removes it, so the
	 * panel order must be as insertGroup left it.
	 */
	private void undoInsertGroup() {
		JetRptTableGroup previousGroup = (JetRptTableGroup)params.get(0);
		Vector groups = table.getGroupPanels();
		for (int i = 0; i < groups.size(); i++) {
			if (groups.get(i) == previousGroup) {
				previousGroup = ((Boolean)params.get(3)).booleanValue() ?
						(JetRptTableGroup)groups.get(i-1) : (JetRptTableGroup)groups.get(i+1);
				break;
			}				
		}
		
		ObjectLogicFactory.getTableLogic().removeGroup(previousGroup);
		
	}

	/**
	 * The new row is at rowNum when the above flag is true and at rowNum + 1 otherwise, and only
	 * that row is styled.
	 */
	private void insertRow() {
		ObjectLogicFactory.getTableLogic().insertRow(this.table,
			((Integer) this.params.get(0)).intValue(),
			((Integer) this.params.get(1)).intValue(),
			((Boolean) this.params.get(2)).booleanValue());
	  
	    int actRow = ((Boolean) this.params.get(2)).booleanValue()
	    	? ((Integer) this.params.get(0)).intValue(): ((Integer) this.params.get(0)).intValue() + 1;
		JetRptTableRowObject row = ObjectLogicFactory.getTableLogic().getTableRow(table, actRow);
		Vector rows = new Vector(0);
		rows.add(row);
	    applyStyle(rows);
	}

	private void undoInsertRow() {
		ObjectLogicFactory.getTableLogic().removeRow(this.table, ((Boolean)this.params.get(2)).booleanValue()
			? ((Integer)this.params.get(0)).intValue()
			: ((Integer)this.params.get(0)).intValue() + 1);
	}

	/**
	 * Before merging, takes a snapshot of each cell: a named deep copy, a copy of its children and
	 * its column span. These are appended as params 1. After the merge, the position of the first
	 * listed cell that still has a parent is appended as params 2, and that is the merged cell
	 * undo splits.
	 */
	private void mergeCells() {
		Vector indexes = (Vector) this.params.get(0);
		Vector cells = new Vector(indexes.size());
		Vector cellMarks = new Vector(indexes.size());
		Object tempContents = null;

		for (int i = 0; i < indexes.size(); i++) {
			int[] index = (int[])indexes.get(i);
			JetRptTableCell cell = ObjectLogicFactory.getTableLogic()
				.getTableCell(table, index[1], index[0]);
			cells.add(cell);

			Vector children = new Vector();
			children.addAll(cell.getChildren());
			cellMarks.add(new Object[]
				{ cell.deepDupWithName(), children, new Integer(cell.getColNum()) });
		}

		this.params.add(cellMarks);
		ObjectLogicFactory.getTableLogic().merge(cells);

		Vector pt = new Vector();
		int i=0;
		JetRptTableCell rtc = (JetRptTableCell)cells.get(i);
		
		while (rtc.getParent() == null)
			rtc = (JetRptTableCell) cells.get(++i);

		this.params.add(new int[]{rtc.getXIndex(), rtc.getYIndex()});
	}

	/**
	 * Splits the merged cell, then for each snapshot merges its span again, moves its children
	 * back and copies its format. params 2 is removed before params 1 so that the indexes do not
	 * shift, which leaves params as [positions] for redo.
	 */
	private void undoMergeCells() {
		JetRptTableCell cell;
		Vector cType = null;
		Vector cells = (Vector) this.params.get(1);
		int[] pt = (int[])this.params.get(2);
		JetRptTableCell mergeCell = ObjectLogicFactory.getTableLogic().getTableCell(table, pt[1], pt[0]);
		ObjectLogicFactory.getTableLogic().unMerge(mergeCell);
		this.params.remove(2);

		for (int i = 0; i < cells.size(); i++) {
			cell = (JetRptTableCell) ((Object[]) cells.get(i))[0];
			
			int mergeNumber = ((Integer) ((Object[]) cells.get(i))[2]).intValue();
			Vector toBeMerged = new Vector();
			// Collects the span from right to left. Example: span 3 at x 2 gives cells 4, 3 and 2,
			// and merge runs only when the span is greater than 1.
			while (mergeNumber > 0) {
				toBeMerged.add(ObjectLogicFactory.getTableLogic().getTableCell(table, cell.getYIndex(), 
					cell.getXIndex() + --mergeNumber));
			}
			if (((Integer) ((Object[]) cells.get(i))[2]).intValue() > 1) {
				ObjectLogicFactory.getTableLogic().merge(toBeMerged);
			}
			
			JetRptTableCell cell1 = ObjectLogicFactory.getTableLogic()
				.getTableCell(table, cell.getYIndex(), cell.getXIndex());
				
			Vector markChildren = (Vector) ((Object[]) cells.get(i))[1];			
			for (int j = 0; j < markChildren.size(); j++) {
				ObjectLogicFactory.getBasicComponentLogic().remove
				((JetObject) markChildren.get(j));
				ObjectLogicFactory.getBasicComponentLogic().add
				(cell1, (JetObject) markChildren.get(j));
			}
			copyCellFormat(cell1, cell);
		}
		this.params.remove(1);
	}

	private void moveColumn() {
		ObjectLogicFactory.getTableLogic().moveColumn(table,
			((Integer) this.params.get(0)).intValue(),
			((Integer) this.params.get(1)).intValue(),
			((Boolean) this.params.get(2)).booleanValue());
	}

	/**
	 * Works out where the column now is and moves it back the other way. Example: clm 2, shift 1,
	 * direction true gives position 1, moved by 1 with direction false.
	 */
	private void undoMoveColumn() {
		int sF = ((Integer) params.get(1)).intValue();
		int clm = ((Integer) params.get(0)).intValue();
		boolean direction = ((Boolean) params.get(2)).booleanValue();
		int insPos = direction ? clm - sF : clm + sF;
		ObjectLogicFactory.getTableLogic().moveColumn(table, insPos, sF, !direction);
	}

	private void pivotColumn() {
		ObjectLogicFactory.getTableLogic().pivotColumn(table,
			((Integer) this.params.get(0)).intValue(),
			((Integer) this.params.get(1)).intValue());
	}

	private void undoPivotColumn() {
		ObjectLogicFactory.getTableLogic().pivotColumn(table,
			((Integer) this.params.get(1)).intValue(),
			((Integer) this.params.get(0)).intValue());
	}

	private void pivotGroup() {
		JetRptTableGroup obj1 = (JetRptTableGroup) getObjAtPos((JetRptObject) JetObject
			.getRoot(table), (int[])this.params.get(0));

		JetRptTableGroup obj2 = (JetRptTableGroup) getObjAtPos((JetRptObject) JetObject
			.getRoot(table), (int[])this.params.get(1));
		ObjectLogicFactory.getTableLogic().pivotGroup(obj1,//table1
			obj2, //table2
			((Boolean) this.params.get(2)).booleanValue());
	}

	/**
	 * Swaps the two resolved groups and keeps the same direction flag, which reverses pivotGroup.
	 */
	private void undoPivotGroup() {
		JetRptTableGroup obj1 = (JetRptTableGroup) getObjAtPos((JetRptObject) JetObject
			.getRoot(table), (int[])this.params.get(1));
		JetRptTableGroup obj2 = (JetRptTableGroup) getObjAtPos((JetRptObject) JetObject
			.getRoot(table),(int[]) this.params.get(0));

		ObjectLogicFactory.getTableLogic().pivotGroup(obj1,//table1
			obj2, //table2
			((Boolean) this.params.get(2)).booleanValue());
	}

	/**
	 * With only one column nothing is removed and params stays at size 1, so undoRemoveColumn also
	 * does nothing.
	 */
	private void removeColumn() {
		if(ObjectLogicFactory.getTableLogic().getColumnNum(table)==1)
			return;
		Vector elements=saveAndRemoveColumn((Integer) this.params.get(0));
		params.add(elements);
	}
	
	// saves each cell of the column with its contents and merge state, then removes the column
	private Vector saveAndRemoveColumn(int removedIndex) {
		// With only one column, nothing is removed. The index is kept in lastColumnIndex and
		// lastColumnInsertIndex so applyFormatResult can remove that column later, the index is
		// dropped from addedColumns, and null is returned.
		if (ObjectLogicFactory.getTableLogic().getColumnNum(table) == 1) {
			this.lastColumnIndex=removedIndex;
			lastColumnInsertIndex=removedIndex;	
			addedColumns.removeElement(removedIndex);
			return null;
		}
		int rows =ObjectLogicFactory.getTableLogic().getRowNum(table);
		Vector clmMarks = new Vector(rows);
		int i = removedIndex, merge = 0;
		JetRptTableCell row;
		Vector children_ = null;
		for (int j = 0; j < rows; j++) {
			row = ObjectLogicFactory.getTableLogic().
				getTableCell(table, j, i);
			if (row==null)
				JRLog.trace(6,"Not find  cell"+removedIndex);
			// Merge flag: 0 for a cell that is not merged, -1 when a merged cell starts left of
			// this column, and 1 when a merged cell starts here. Example: a cell at x 1 with span
			// 2, while removing column 2, gives -1.
			if (row.getColNum()==1) {
				merge = 0;
			} else {
				if (row.getXIndex() < i) {
					merge = -1;
				} else if (row.getXIndex() == i){
					merge = 1;
				}
			}
	
			children_ = new Vector();
			children_.addAll(row.getChildren());
			clmMarks.add(new Object[] 
					{ row.deepDupWithName(), children_, new Integer(merge) });
			
		}
		
		ObjectLogicFactory.getTableLogic().removeColumn(table, removedIndex);
		return  clmMarks;	
	}

	/**
	 * Does nothing when removeColumn skipped its one-column case. Otherwise it restores the column
	 * and drops params 1, which removeColumn appends again on redo.
	 */
	private void undoRemoveColumn() {
		if (params.size() == 1)
			return;
		restoreColumn(((Integer) this.params.get(0)).intValue(), (Vector) this.params.get(1));
		this.params.remove(1);
	}

	/**
	 * Inserts a column after index - 1, or before column 0 when index is 0, so the new column sits
	 * at index. Saved children are moved into it, and the cell is merged with its left or right
	 * neighbour according to its flag. Format is copied from the saved cell except when merged to
	 * the left.
	 */
	private void restoreColumn(int index, Vector clmMarks) {
		boolean isLeft = false;
		int actIdx = index;
		if (index == 0){
			isLeft = true;
		}else 
			actIdx--;
				
		ObjectLogicFactory.getTableLogic().insertColumn(this.table, actIdx,	isLeft);
		int clm = index;
		JetRptTableCell cell;
		JetRptTableCell cell2;
		int rows =ObjectLogicFactory.getTableLogic().getRowNum(table);

		for (int j = 0; j < rows; j++) {
			cell2 = (JetRptTableCell)((Object[]) clmMarks.get(j))[0];
			cell=  ObjectLogicFactory.getTableLogic().getTableCell(table, j, clm);		
			Vector children = (Vector)((Object[]) clmMarks.get(j))[1];
			for (int t = 0; t < children.size(); t++) {
				ObjectLogicFactory.getBasicComponentLogic().remove((JetObject)children.get(t));
				ObjectLogicFactory.getBasicComponentLogic().add(cell, (JetObject)children.get(t));
			}
			
			int merge = ((Integer) ((Object[]) clmMarks.get(j))[2]).intValue();
				
			if (merge == -1) {
				Vector toBeMerged = new Vector();
				toBeMerged.add(ObjectLogicFactory.getTableLogic().getTableCell(table, j, clm - 1));
				toBeMerged.add(cell);
				ObjectLogicFactory.getTableLogic().merge(toBeMerged);				
			} else if (merge == 1) {
				Vector toBeMerged = new Vector();
				toBeMerged.add(cell);
				toBeMerged.add(ObjectLogicFactory.getTableLogic().getTableCell(table, j, clm + 1));
				ObjectLogicFactory.getTableLogic().merge(toBeMerged);
				
				copyCellFormat(cell,cell2);
			}else
				copyCellFormat(cell,cell2);
		}
	}

	private void removeGroup() {
		ObjectLogicFactory.getTableLogic().removeGroup((JetRptTableGroup) this.params
			.get(0));
	}

	/**
	 * Reinserts a group with the removed group's groupBy and column names, under the parent at the
	 * saved path, or under the table when that is not a group. params 0 then becomes the parent's
	 * first group child, so redo removes that one. Last, the cell info from the snapshot is
	 * applied.
	 */
	private void undoRemoveGroup() {
		JetRptTableGroup group = (JetRptTableGroup) this.params.get(0);
		JetRptTableGroup parent = null;
		
		JetObject root = (JetObject) getObjAtPos((JetRptObject) JetObject
				.getRoot(table), (int[]) params.get(1));
		if (root instanceof JetRptTableGroup) {		
			ObjectLogicFactory.getTableLogic().insertGroup(
				(JetRptTableGroup) root,
				group.groupBy.toUnitString(),
				group.blColumnName.toUnitString(), false);
		} else {
			ObjectLogicFactory.getTableLogic().insertGroup(table, 
				group.groupBy.toUnitString(),
				group.blColumnName.toUnitString());		
		}
		
		Vector children = root.getChildren();
		
		for (int i = 0, n = children.size(); i < n; i++) {
			Object rootChild = children.get(i);
			if (rootChild instanceof JetRptTableGroup) {
				parent = (JetRptTableGroup) rootChild;
				params.remove(0);
				params.add(0, parent);
				break;
			}
		}

		TableCellInfo cellInfo = ((TableInfo)params.get(3)).getCellsInfo();
		ObjectLogicFactory.getTableLogic().formatCellInfo(table, cellInfo);
	}

	private void removeRow() {
		ObjectLogicFactory.getTableLogic().removeRow(table,
			((Integer) this.params.get(0)).intValue());
	}

	/**
	 * Inserts a row at rowNum: above row 0 when rowNum is 0, otherwise below rowNum - 1. The saved
	 * section code is passed as the row index argument. Each recorded cell is then unmerged and
	 * gets its children back.
	 */
	private void undoRemoveRow() {
		boolean isAbove = false;
		int rowNum = ((Integer) params.get(0)).intValue();
		int actRowNum = rowNum;
	
		if (rowNum == 0) {
			isAbove = true;
		} else {
			actRowNum--;
		}
		
		ObjectLogicFactory.getTableLogic()
			.insertRow(this.table,
			actRowNum,
			((Integer) this.params.get(1)).intValue(), isAbove);

		Vector[] children = (Vector[]) this.params.get(2);
		for (int i = 0; i<children.length; i++) {		
			if (children[i] != null) {
				JetRptTableCell cell = ObjectLogicFactory.getTableLogic()
					.getTableCell(table, rowNum, i);
				ObjectLogicFactory.getTableLogic().unMerge(cell);
				for (int j = 0, m = children[i].size(); j < m; j++) {
					ObjectLogicFactory.getBasicComponentLogic().add(cell, 
															(JetObject) children[i].get(j));
				}
			}
		}
		
		// Rebuilds merges from the null runs. k is the last non-null column, and a gap before
		// column i merges columns k to i - 1. Example: [v0, null, null, v3] merges columns 0 to 2
		// when i is 3.
		int k = 0;
	    for (int i = 0; i < children.length; i++) {
			if (children[i] != null) {
				if (k < i-1) {
					Vector mergeObj= new Vector(i-k);
					for (int j = k; j < i; j++)
						mergeObj.add(ObjectLogicFactory.getTableLogic().
								getTableCell(table, rowNum, j));
					ObjectLogicFactory.getTableLogic().merge(mergeObj);
				}
				k = i;
			} 
		}
		
		// Trailing nulls after the last recorded column are merged with it, and that column's
		// children are added again to the merged cell.
		if (k != children.length-1) {
			Vector mergeObj= new Vector(children.length-k);
			for (int i = k; i < children.length; i++) {
				mergeObj.add(ObjectLogicFactory.getTableLogic().
						getTableCell(table, rowNum, i));
			}
			ObjectLogicFactory.getTableLogic().merge(mergeObj);
		
			JetRptTableCell cell = ObjectLogicFactory.getTableLogic().
					getTableCell(table, rowNum, k);
			for (int i = 0, m = children[k].size(); i < m; i++) {
				ObjectLogicFactory.getBasicComponentLogic().add
				(cell, (JetObject) children[k].get(i));
			}
		}
		
		// Formats are copied by position from the saved cell copies to the new row's children, and
		// then the saved row object's properties are copied onto the new row.
		Vector marks = (Vector) params.get(3);		
		JetRptTableRowObject childRow = ObjectLogicFactory.getTableLogic()
		.getTableRow(table, rowNum);
		Vector parentChildren = childRow==null ? new Vector(0):childRow.getChildren();
		for (int i = 0, m = marks.size(); i < m; i++) {
			JetRptTableCell row = (JetRptTableCell) parentChildren.get(i);
			if(i < marks.size())
				copyCellFormat(row,(JetRptTableCell)marks.get(i));						
		}
		JetRptTableRowObject beforedeleted=(JetRptTableRowObject) this.params.get(4);
		if (childRow!=null&&beforedeleted!=null)
			JetObject.copyProperties(childRow, beforedeleted);
	}

	private void setBorderWidth() {
		int borderWidth = ((Integer) this.params.get(0)).intValue();
		ObjectLogicFactory.getTableLogic().setBorderWidth(this.table, borderWidth);
	}

	/**
	 * Sets the width that was recorded in params 1 when the edit was prepared.
	 */
	private void undoSetBorderWidth() {
		int borderWidth = ((Integer) this.params.get(1)).intValue();
		ObjectLogicFactory.getTableLogic().setBorderWidth(this.table, borderWidth);
	}

	/**
	 * params 3 holds the undoRecord flag from the prepare call, and null would mean true.
	 */
	private void setColumnWidth() {
		boolean undoing = true;
		Object dupListEntry = this.params.get(3);
		if (dupListEntry != null) {
			undoing = ((Boolean) dupListEntry).booleanValue();
		}
		ObjectLogicFactory.getTableLogic().setColumnWidth(this.table,
			((Integer) this.params.get(0)).intValue(),
			((Integer) this.params.get(1)).intValue(), undoing);
	}

	/**
	 * Sets the old width from params 2 and passes the same undoRecord flag.
	 */
	private void undoSetColumnWidth() {
		boolean undoing = true;
		Object dupListEntry = this.params.get(3);
		if (dupListEntry != null) {
			undoing = ((Boolean) dupListEntry).booleanValue();
		}
		ObjectLogicFactory.getTableLogic().
		setColumnWidth(this.table,
			((Integer) this.params.get(0)).intValue(),
			((Integer) this.params.get(2)).intValue(), undoing);
	}

	private void setHorizontal() {
		ObjectLogicFactory.getTableLogic().setHorizontal(this.table, 
			((Boolean) params.get(0)).booleanValue());
	}

	/**
	 * Switches the orientation back first, then restores rows by y index, cells by [row][column]
	 * where a cell exists, and other objects by instance name.
	 */
	private void undoSetHorizontal() {
		ObjectLogicFactory.getTableLogic().setHorizontal(this.table, ((Boolean) params.get(1)).booleanValue());
		Hashtable rowProps=(Hashtable)params.get(2);
		Hashtable[][] cellProps=(Hashtable[][])params.get(3);
		Hashtable otherProps=(Hashtable)params.get(4);
		
		Enumeration keys=rowProps.keys();
		while (keys.hasMoreElements()){
			Integer ykey=(Integer)keys.nextElement();
			restoreProperties(table.getTableRowObj(ykey.intValue()), (Hashtable)rowProps.get(ykey));
		}
		for (int i=0;i<table.getRowNum();i++){
			for (int j=0;j<table.getColumNum();j++){
				JetRptTableCell cell=ObjectLogicFactory.getTableLogic().getTableCell(table, i, j);
				if (cell!=null){
					restoreProperties(cell, cellProps[i][j]);
				}
			}
		}
		keys=otherProps.keys();
		while (keys.hasMoreElements()){
			String name=(String)keys.nextElement();
			restoreProperties(table.nameToObject(name), (Hashtable)otherProps.get(name));
		}
	}
	
	/**
	 * A null map is ignored. Every other name must resolve to a property on obj.
	 */
	private void restoreProperties(JetObject obj, Hashtable prop){
		if (prop!=null){
			for (Enumeration n=prop.keys();n.hasMoreElements();){
				String name=(String)n.nextElement();
				String value=(String)prop.get(name);
				obj.nameToProperty(name).setUnitValue(value);
			}
		}
	}

	private void setRowHeight() {
		boolean undoing = true;
		Object dupListEntry = this.params.get(3);
		if (dupListEntry != null) {
			undoing = ((Boolean) dupListEntry).booleanValue();
		}
		ObjectLogicFactory.getTableLogic().setRowHeight(this.table,
			((Integer) this.params.get(0)).intValue(),
			((Integer) this.params.get(1)).intValue(), undoing);
	}

	private void undoSetRowHeight() {
		boolean undoing = true;
		Object dupListEntry = this.params.get(3);
		if (dupListEntry != null) {
			undoing = ((Boolean) dupListEntry).booleanValue();
		}
		ObjectLogicFactory.getTableLogic().setRowHeight(this.table,
			((Integer) this.params.get(0)).intValue(),
			((Integer) this.params.get(2)).intValue(), undoing);
	}

	private void showColumn() {
		ObjectLogicFactory.getTableLogic().showColumn(this.table,
			((Integer) this.params.get(0)).intValue());
	}

	private void undoShowColumn() {
		if (((Boolean) this.params.get(1)).booleanValue()) {
			ObjectLogicFactory.getTableLogic().hideColumn(this.table,
				((Integer) this.params.get(0)).intValue());
		}
	}
	
	private void showColumns() {
		ObjectLogicFactory.getTableLogic().showColumns(this.table,
			(int[])params.get(0));
	}

	private void undoShowColumns() {
		ObjectLogicFactory.getTableLogic().hideColumns(this.table, 
			(int[])params.get(0));
	}

	/**
	 * Records the positions of the cells that are new in the row after the unmerge, plus the cell
	 * that was split, as params 2. undoUnMerge merges them again. Cells that were already in the
	 * row before are excluded by object identity.
	 */
	private void unMerge(){
		JetRptTableRowObject row=(JetRptTableRowObject)params.get(0);
		int[] pos=(int[])params.get(1);
		Vector markChildren=row.getChildren();
		JetRptTableCell row_=ObjectLogicFactory.getTableLogic().
			getTableCell(table, pos[1], pos[0]);
		Vector remained=new Vector(markChildren.size());
		remained.addAll(markChildren);
			
		ObjectLogicFactory.getTableLogic().unMerge(
					ObjectLogicFactory.getTableLogic().
			 		getTableCell(table, row_.getYIndex(),row_.getXIndex()));
			 
		Vector tempChildren = ObjectLogicFactory.getTableLogic()
			 .getTableRow(table, row_.getYIndex()).getTableCells();
		Vector otherChildren = new Vector(tempChildren.size());
		otherChildren.addAll(tempChildren);	
		for (int i = otherChildren.size()-1; i >= 0; i--) {
			JetRptTableCell other = (JetRptTableCell) otherChildren.get(i);
			if (remained.contains(other))
				otherChildren.remove(other);				
		}	
		otherChildren.add(row_);	
		
		Vector indexes=new Vector(otherChildren.size());	
		for (int i=0,m=otherChildren.size();i<m;i++){
			JetRptTableCell cell=(JetRptTableCell)otherChildren.get(i);
			indexes.add(new int[]{cell.getXIndex(),cell.getYIndex()});
		}
		params.add(indexes);
		
	}
	
	/**
	 * Merges the recorded cells again and removes params 2, which unMerge appends again on redo.
	 */
	private void undoUnMerge(){
		 Vector indexes=(Vector)params.get(2);
		 Vector cells=new Vector(indexes.size());
		 for (int i=0;i<indexes.size();i++){
			int[] pos=(int[])indexes.get(i);
			cells.add(ObjectLogicFactory.getTableLogic().
			 		getTableCell(table, pos[1], pos[0]));
		 }
		 ObjectLogicFactory.getTableLogic().merge(cells);
		 params.remove(2);
	}
	
	//copy the format properties of one cell to another
	private void copyCellFormat(JetRptTableCell current, JetRptTableCell copy) {
		// Copies format and position properties, including columnIndex, rowIndex and objectIndex,
		// by unit string or by raw value. Height and width are not copied.
		current.alignment.setUnitValue(copy.alignment.toUnitString());
		current.backColor.set(copy.backColor.get());
		current.borderColor.set(copy.borderColor.get());
		current.borderWidth.setUnitValue(copy.borderWidth.getUnit());
		current.bottom.setUnitValue(copy.bottom.toUnitString());
		current.bottomBorderColor.set(copy.bottomBorderColor.get());
		current.bottomBorderWidth.setUnitValue(copy.bottomBorderWidth.getUnit());
		current.bottomMargin.setUnitValue(copy.bottomMargin.getUnit());
		current.bottomPadding.setUnitValue(copy.bottomPadding.getUnit());
		current.columnIndex.set(copy.columnIndex.get());
		current.display.setUnitValue(copy.display.toUnitString());
		current.displayName.set(copy.displayName.get());
		current.drawShadow.set(copy.drawShadow.get());
		current.exportToCSV.set(copy.exportToCSV.get());
		current.exportToXLS.set(copy.exportToXLS.get());
		current.externalCSSClassValue.set(copy.externalCSSClassValue.get());
		current.Float.setUnitValue(copy.Float.toUnitString());
		current.invisible.set(copy.invisible.get());
		current.left.setUnitValue(copy.left.toUnitString());
		current.leftBorderColor.set(copy.leftBorderColor.get());
		current.leftBorderWidth.setUnitValue(copy.leftBorderWidth.getUnit());
		current.leftMargin.setUnitValue(copy.leftMargin.getUnit());
		current.leftPadding.setUnitValue(copy.leftPadding.getUnit());
		current.location.setUnitValue(copy.location.toUnitString());
		current.objectIndex.set(copy.objectIndex.get());
		current.position.setUnitValue(copy.position.toUnitString());
		current.right.setUnitValue(copy.right.toUnitString());
		current.rightBorderColor.set(copy.rightBorderColor.get());
		current.rightBorderWidth.setUnitValue(copy.rightBorderWidth.getUnit());
		current.rightMargin.setUnitValue(copy.rightMargin.getUnit());
		current.rightPadding.setUnitValue(copy.rightPadding.getUnit());
		current.rowIndex.set(copy.rowIndex.get());
		current.rtfId.set(copy.rtfId.get());
		current.shadowColor.set(copy.shadowColor.get());
		current.style.setUnitValue(copy.style.toUnitString());
		current.styleName.setUnitValue(copy.styleName.toUnitString());
		current.suppressed.set(copy.suppressed.get());
		current.suppressedIfNoRecords.set(copy.suppressedIfNoRecords.get());
		current.top.setUnitValue(copy.top.toUnitString());
		current.topBorderColor.set(copy.topBorderColor.get());
		current.topBorderWidth.setUnitValue(copy.topBorderWidth.getUnit());
		current.topMargin.setUnitValue(copy.topMargin.getUnit());
		current.topPadding.setUnitValue(copy.topPadding.getUnit());
		current.wstyleGrp.set(copy.wstyleGrp.get());
		current.wstyleName.set(copy.wstyleName.get());
		current.zOrder.set(copy.zOrder.get());
	}

}
