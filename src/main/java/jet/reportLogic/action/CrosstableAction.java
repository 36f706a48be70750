/*
 * Records one crosstab creation or edit as a replayable action, keeping its inputs and the
 * crosstab's earlier state so the edit can be undone and redone. A prepareTo method runs first. It
 * resets the action, picks an edit code, remembers the target crosstab and appends arguments to
 * the args list, usually with the value the crosstab holds before the change. doAtomicAction then
 * runs create or edit, and edit switches on the edit code to one editX method that calls the
 * crosstab logic obtained from ObjectLogicFactory. undo switches the same way to the matching
 * undoX method, while redo simply runs edit again, so each undoX must leave args in the layout its
 * editX expects.
 */
package jet.reportLogic.action;

import com.mirevo.util.JRLog;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import jet.controls.JetObject;
import jet.controls.JetProperty;
import jet.css.JCSSException;
import jet.naming.ClassType;
import jet.report.JetRptCTAggField;
import jet.report.JetRptCTAggInfo;
import jet.report.JetRptCTAggSpecialField;
import jet.report.JetRptCTCrossTab;
import jet.report.JetRptCTHdDBField;
import jet.report.JetRptCTHdDBTitleField;
import jet.report.JetRptCTHdLabelField;
import jet.report.JetRptCTHdTextField;
import jet.report.JetRptObject;
import jet.reportLogic.objectInfo.CTHdFldInfo;
import jet.reportLogic.objectInfo.CTSpecialFldInfo;
import jet.reportLogic.objectInfo.CTSumFldInfo;
import jet.reportLogic.objectInfo.CrosstableInfo;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportLogic.objectLogic.crosstabLogic.CrosstableGeometryState;
import jet.reportLogic.objectLogic.crosstabLogic.CrosstableStructureState;
import jet.reportset.JetRptReport;

/**
 * The args list is a positional scratch area whose layout is fixed per edit code. The prepareTo
 * method writes the first entries, some editX methods append or insert saved state, and the
 * matching undoX removes that state again before the next redo.
 */
public class CrosstableAction extends AtomicAction implements Creatable, Editable, UndoRedoable {
    /**
     * Edit codes stored in editType and matched in both edit and undo; the values are distinct but
     * not in declaration order (222 sits among 223 to 225), so a new code needs a value not
     * already used.
     */
    public final static int EDIT_CROSSTAB_INSERT_AGGREGATION = 200;
    public final static int EDIT_CROSSTAB_INSERT_COLUMN = 202;
    public final static int EDIT_CROSSTAB_INSERT_ROW = 203;
    public final static int EDIT_CROSSTAB_MOVE_AGGREGATION = 205;
    public final static int EDIT_CROSSTAB_MOVE_COLUMN = 206;
    public final static int EDIT_CROSSTAB_MOVE_ROW = 207;
    public final static int EDIT_CROSSTAB_PIVOT_HEADER = 208;
    public final static int EDIT_CROSSTAB_REMOVE_AGGREGATION = 209;
    public final static int EDIT_CROSSTAB_REMOVE_COLUMN = 210;
    public final static int EDIT_CROSSTAB_REMOVE_ROW = 211;
    public final static int EDIT_CROSSTAB_RESET_AGGREGATION = 212;
    public final static int EDIT_CROSSTAB_RESET_COLUMN = 214;
    public final static int EDIT_CROSSTAB_RESET_ROW = 215;
    public final static int EDIT_CROSSTAB_RESET_SPECIALAGG = 216;
    public final static int EDIT_CROSSTAB_ROTATE = 217;
    public final static int EDIT_CROSSTAB_SET_AGGFIELD_HEIGHT = 218;
    public final static int EDIT_CROSSTAB_SET_AGGFIELD_WIDTH = 219;
    public final static int EDIT_CROSSTAB_SET_AGGTITLE_HEIGHT = 220;
    public final static int EDIT_CROSSTAB_SET_AGGTITLE_WIDTH = 221;
    public final static int EDIT_CROSSTAB_SET_CLMHEADER_DBFLD_HEIGHT = 223;
    public final static int EDIT_CROSSTAB_SET_ROWHEADER_DBFLD_WIDTH = 224;
    public final static int EDIT_CROSSTAB_SET_REPEAT_AGGREGATION = 222;
    public final static int EDIT_CROSSTAB_SET_VERTICAL_LAYOUT = 225;
    public final static int EDIT_CROSSTAB_RESET_HEIGHT = 226;
    public final static int EDIT_CROSSTAB_RESET_WIDTH = 227;
    public final static int EDIT_CROSSTAB_FORMAT = 228;
    public final static int EDIT_CROSSTAB_SUPPRESS_GROUND_TOTAL = 229;
    public final static int EDIT_CROSSTAB_SUPPRESS_SUBTOTAL = 230;

    /**
     * The crosstab being acted on, set by setup for edits or by create for a new one;
     * doAtomicAction, undo and redo all return it.
     */
    private JetRptCTCrossTab crossTab;
    /**
     * reset clears both flags, an edit run sets undoable, and undo and redo swap them, so at most
     * one of the two is true at any time.
     */
    private boolean undoable, redoable;
    /**
     * The EDIT_CROSSTAB_ code of the prepared edit; it is read only when actionType is 4.
     */
    private int editType;
    /**
     * Pairs of edit and undo methods depend on each other's indexes here: for example a remove
     * edit grows the list to three entries and its undo shrinks it back to the single prepared
     * index.
     */
    private List args;
    /**
     * The crosstab's style inheritance flag, read in prepareToFormat before any formatting and
     * written into the format state that editFormat saves for undo.
     */
    private boolean styleInherit;
    /**
     * Root of the crosstab's object tree, read in prepareToFormat; applyProperties resolves saved
     * positions against it and skips that lookup while it is null.
     */
    private JetRptObject root;
    /**
     * Filled by collectProperties during a format edit: each key is what checkPos returns for an
     * owning object, each value a table from property to its unit string; applyProperties reads it
     * on undo.
     */
    private Hashtable propsByObject;

    /**
     * actionType starts as -1, which matches no case in doAtomicAction, undo or redo, so nothing
     * happens until a prepareTo method has run.
     */
    public CrosstableAction() {
        super(-1);
    }

    /**
     * Starts a fresh action of the given kind, 1 to create and 4 to edit, the two cases
     * doAtomicAction and redo switch on. A new args list is made so that no entry from an earlier
     * preparation survives.
     */
    private void reset(int actionType) {
        this.actionType = actionType;
        args = new LinkedList();
        redoable = undoable = false;
    }

    /**
     * args becomes [info]; create reads it back from index 0.
     */
    public void prepareToCreate(CrosstableInfo info) {
        reset(1);
        args.add(info);
    }

    /**
     * Shared start of every edit preparation. If obj is not a JetRptCTCrossTab the cast throws
     * after args has already been cleared.
     */
    private void setup(int editType, Object obj) {
        reset(4);
        this.editType = editType;
        crossTab = (JetRptCTCrossTab) obj;
    }

    /**
     * args becomes [formatInfo]; editFormat later appends the crosstab's current format at index
     * 1. styleInherit and root are read now, while the crosstab is still unformatted.
     */
    public void prepareToFormat(Object obj0, Object obj1) {
        setup(EDIT_CROSSTAB_FORMAT, obj0);
        args.add(obj1);
        styleInherit = crossTab.styleInherit.get();
        root = (JetRptObject) JetObject.getRoot(crossTab);
    }

    /**
     * args is [sumInfo, index]; the cast rejects other info types here rather than at edit time,
     * and undo removes the aggregation at the same index.
     */
    public void prepareToInsertAggregation(Object obj0, Object obj1, int index) {
        setup(EDIT_CROSSTAB_INSERT_AGGREGATION, obj0);
        args.add((CTSumFldInfo) obj1);
        args.add(new Integer(index));
    }

    /**
     * Same [info, index] layout as an aggregation insert; undo removes the column at that index.
     */
    public void prepareToInsertColumn(Object obj0, Object obj1, int index) {
        setup(EDIT_CROSSTAB_INSERT_COLUMN, obj0);
        args.add((CTHdFldInfo) obj1);
        args.add(new Integer(index));
    }

    /**
     * Same [info, index] layout; undo removes the row at that index.
     */
    public void prepareToInsertRow(Object obj0, Object obj1, int index) {
        setup(EDIT_CROSSTAB_INSERT_ROW, obj0);
        args.add((CTHdFldInfo) obj1);
        args.add(new Integer(index));
    }

    /**
     * args is [src, dest]; undo swaps them, so a move from 1 to 3 is undone by a move from 3 to 1.
     */
    public void prepareToMoveAggregation(Object obj, int src, int dest) {
        setup(EDIT_CROSSTAB_MOVE_AGGREGATION, obj);
        args.add(new Integer(src));
        args.add(new Integer(dest));
    }

    /**
     * args is [src, dest], reversed by undo.
     */
    public void prepareToMoveColumn(Object obj, int src, int dest) {
        setup(EDIT_CROSSTAB_MOVE_COLUMN, obj);
        args.add(new Integer(src));
        args.add(new Integer(dest));
    }

    /**
     * args is [src, dest], reversed by undo.
     */
    public void prepareToMoveRow(Object obj, int src, int dest) {
        setup(EDIT_CROSSTAB_MOVE_ROW, obj);
        args.add(new Integer(src));
        args.add(new Integer(dest));
    }

    /**
     * The header is looked up by name in the whole tree before the pivot so that its current depth
     * can be kept. args is [name, dest, originalDepth], and undo pivots the same name back to
     * originalDepth. The object found must be a JetRptCTHdDBField or the cast throws.
     */
    public void prepareToPivotHeader(Object obj0, String name, int dest) {
        setup(EDIT_CROSSTAB_PIVOT_HEADER, obj0);
        JetRptCTHdDBField field = (JetRptCTHdDBField) JetObject.getRoot(crossTab).nameToObject(name);
        args.add(name);
        args.add(new Integer(dest));
        args.add(new Integer(field.depth.get()));
    }

    /**
     * Only the index is stored; editRemoveAggregation captures the removed field info and the
     * deleted children when it runs, so a redo captures them afresh.
     */
    public void prepareToRemoveAggregation(Object obj, int agg) {
        setup(EDIT_CROSSTAB_REMOVE_AGGREGATION, obj);
        args.add(new Integer(agg));
    }

    /**
     * Only the column index is stored; the removed info and children are captured by
     * editRemoveColumn.
     */
    public void prepareToRemoveColumn(Object obj, int col) {
        setup(EDIT_CROSSTAB_REMOVE_COLUMN, obj);
        args.add(new Integer(col));
    }

    /**
     * Only the row index is stored; the removed info and children are captured by editRemoveRow.
     */
    public void prepareToRemoveRow(Object obj, int row) {
        setup(EDIT_CROSSTAB_REMOVE_ROW, obj);
        args.add(new Integer(row));
    }

    /**
     * args is [newInfo, index]; the cast rejects a non CTSumFldInfo before anything is edited.
     */
    public void prepareToResetAggregation(Object obj0, Object obj1, int index) {
        setup(EDIT_CROSSTAB_RESET_AGGREGATION, obj0);
        args.add((CTSumFldInfo) obj1);
        args.add(new Integer(index));
    }

    /**
     * args is [newInfo, index]; the replaced column info is added later by editResetColumn.
     */
    public void prepareToResetColumn(Object obj0, Object obj1, int index) {
        setup(EDIT_CROSSTAB_RESET_COLUMN, obj0);
        args.add((CTHdFldInfo) obj1);
        args.add(new Integer(index));
    }

    /**
     * args is [newInfo, index]; the replaced row info is added later by editResetRow.
     */
    public void prepareToResetRow(Object obj0, Object obj1, int index) {
        setup(EDIT_CROSSTAB_RESET_ROW, obj0);
        args.add((CTHdFldInfo) obj1);
        args.add(new Integer(index));
    }

    /**
     * args is [newInfo, index], where index counts positions in the aggregation list of the
     * structure state, as editResetSpecialAggregation reads vecSum.
     */
    public void prepareToResetSpecialAggregation(Object obj0, Object obj1, int index) {
        setup(EDIT_CROSSTAB_RESET_SPECIALAGG, obj0);
        args.add((CTSpecialFldInfo) obj1);
        args.add(new Integer(index));
    }

    /**
     * args is [index, currentHeight]. editResetCrosstabHeight applies the value given as index as
     * the height, and undo applies the height read here.
     */
    public void prepareToResetCTHeight(Object obj0, int index) {
        setup(EDIT_CROSSTAB_RESET_HEIGHT, obj0);
        args.add(new Integer(index));
        args.add(new Integer(ObjectLogicFactory.getCrosstabLogic().getCrosstabHeight(crossTab)));
    }

    /**
     * args is [index, currentWidth]; the value given as index is applied as the width, and undo
     * applies the width read here.
     */
    public void prepareToResetCTWidth(Object obj0, int index) {
        setup(EDIT_CROSSTAB_RESET_WIDTH, obj0);
        args.add(new Integer(index));
        args.add(new Integer(ObjectLogicFactory.getCrosstabLogic().getCrosstabWidth(crossTab)));
    }

    /**
     * The geometry snapshot taken before rotating is the only argument; undoRotate rotates again
     * and then reapplies it.
     */
    public void prepareToRotate(Object obj) {
        setup(EDIT_CROSSTAB_ROTATE, obj);
        args.add(new CrosstableGeometryState((JetRptCTCrossTab) obj));
    }

    /**
     * args is [depthRow, depthCol, newHeight, oldHeight]; the old height comes from a fresh
     * geometry snapshot so that undo can pass index 3 with the same depths.
     */
    public void prepareToSetAggFieldHeight(Object obj, int depthRow, int depthCol, int newHeight) {
        setup(EDIT_CROSSTAB_SET_AGGFIELD_HEIGHT, obj);
        args.add(new Integer(depthRow));
        args.add(new Integer(depthCol));
        args.add(new Integer(newHeight));
        args.add(new Integer(new CrosstableGeometryState(crossTab).getAggFieldHeight(depthRow, depthCol)));
    }

    /**
     * args is [depthRow, depthCol, newWidth, oldWidth]; undo reapplies index 3.
     */
    public void prepareToSetAggFieldWidth(Object obj, int depthRow, int depthCol, int newWidth) {
        setup(EDIT_CROSSTAB_SET_AGGFIELD_WIDTH, obj);
        args.add(new Integer(depthRow));
        args.add(new Integer(depthCol));
        args.add(new Integer(newWidth));
        args.add(new Integer(new CrosstableGeometryState(crossTab).getAggFieldWidth(depthRow, depthCol)));
    }

    /**
     * args is [depthRow, newHeight, oldHeight]; undo reapplies index 2.
     */
    public void prepareToSetAggTitleHeight(Object obj, int depthRow, int newHeight) {
        setup(EDIT_CROSSTAB_SET_AGGTITLE_HEIGHT, obj);
        args.add(new Integer(depthRow));
        args.add(new Integer(newHeight));
        args.add(new Integer(new CrosstableGeometryState(crossTab).getHorizontalAggTitleHeight(depthRow)));
    }

    /**
     * args is [depthCol, newWidth, oldWidth]; undo reapplies index 2.
     */
    public void prepareToSetAggTitleWidth(Object obj, int depthCol, int newWidth) {
        setup(EDIT_CROSSTAB_SET_AGGTITLE_WIDTH, obj);
        args.add(new Integer(depthCol));
        args.add(new Integer(newWidth));
        args.add(new Integer(new CrosstableGeometryState(crossTab).getVerticalAggTitleWidth(depthCol)));
    }

    /**
     * args is [depthCol, newHeight, oldHeight]; undo reapplies index 2.
     */
    public void prepareToSetClmHeaderDBFieldHeight(Object obj, int depthCol, int newHeight) {
        setup(EDIT_CROSSTAB_SET_CLMHEADER_DBFLD_HEIGHT, obj);
        args.add(new Integer(depthCol));
        args.add(new Integer(newHeight));
        args.add(new Integer(new CrosstableGeometryState(crossTab).getColCTDBFieldHeight(depthCol)));
    }

    /**
     * args is [depthRow, newWidth, oldWidth]; undo reapplies index 2.
     */
    public void prepareToSetRowHeaderDBFieldWidth(Object obj, int depthRow, int newWidth) {
        setup(EDIT_CROSSTAB_SET_ROWHEADER_DBFLD_WIDTH, obj);
        args.add(new Integer(depthRow));
        args.add(new Integer(newWidth));
        args.add(new Integer(new CrosstableGeometryState(crossTab).getRowCTDBFieldWidth(depthRow)));
    }

    /**
     * args is [requested, current]; undo applies index 1, so undoing a change from false to true
     * sets false again.
     */
    public void prepareToSetRepeatAgg(Object obj, boolean isRepeat) {
        setup(EDIT_CROSSTAB_SET_REPEAT_AGGREGATION, obj);
        args.add(new Boolean(isRepeat));
        args.add(new Boolean(crossTab.repeatAgg.get()));
    }

    /**
     * args is [requested, current]; undo applies index 1.
     */
    public void prepareToSetVerticalLayout(Object obj, boolean isVertical) {
        setup(EDIT_CROSSTAB_SET_VERTICAL_LAYOUT, obj);
        args.add(new Boolean(isVertical));
        args.add(new Boolean(crossTab.verticalLayout.get()));
    }

    /**
     * args is [rowFlag, isSuppress, currentSuppress]. The row flag selects which grand total is
     * read here and set later, and undo sets the value at index 2 on the same side.
     */
    public void prepareToSuppressGroudTotal(Object obj, boolean rowGroudTotal, boolean isSuppress) {
        setup(EDIT_CROSSTAB_SUPPRESS_GROUND_TOTAL, obj);
        args.add(new Boolean(rowGroudTotal));
        args.add(new Boolean(isSuppress));
        args.add(new Boolean(ObjectLogicFactory.getCrosstabLogic().isSuppressGroundTotal(crossTab, rowGroudTotal)));
    }

    /**
     * The edit passes a single flag, so one saved flag could not bring back fields that differed
     * before; each field's own value is kept instead. Only children whose class name equals
     * JetRptCTHdTextField exactly are recorded, so subclasses are left out. args ends as [isRow,
     * isSuppress, table].
     */
    public void prepareToSuppressSubTotal(Object obj, boolean isRow, boolean isSuppress) {
        setup(EDIT_CROSSTAB_SUPPRESS_SUBTOTAL, obj);
        args.add(new Boolean(isRow));
        args.add(new Boolean(isSuppress));
        Vector vec = crossTab.getChildren();
        Hashtable table = new Hashtable();
        for (int i = 0; i < vec.size(); i++) {
            JetRptObject obj1 = (JetRptObject) vec.get(i);
            if (obj1.getClass().getName().equals(JetRptCTHdTextField.class.getName())) {
                table.put(obj1, new Boolean(((JetRptCTHdTextField) obj1).suppressAggreate.booleanValue()));
            }
        }
        args.add(table);
    }

    /**
     * Runs the prepared action. Only an edit marks the action undoable, and a creation leaves both
     * flags false. After create the returned crosstab is the newly built one.
     */
    protected Object doAtomicAction() {
        switch (actionType) {
            case 1:
                create();
                break;
            case 4:
                edit();
                undoable = true;
                break;
        }
        return crossTab;
    }

    protected void export() {
    }

    /**
     * Builds the crosstab from the info stored by prepareToCreate and keeps it in crossTab for
     * getCreation and the return of doAtomicAction.
     */
    public void create() {
        CrosstableInfo info = (CrosstableInfo) args.get(0);
        crossTab = ObjectLogicFactory.getCrosstabLogic().createCrossTable(info);
    }

    public Object getCreation() {
        return crossTab;
    }

    /**
     * Dispatches on editType. redo calls this too, so each editX must work from the args layout
     * its undo leaves behind. A code with no case does nothing.
     */
    public void edit() {
        switch (editType) {
            case EDIT_CROSSTAB_INSERT_AGGREGATION:
                editInsertAggregation();
                break;
            case EDIT_CROSSTAB_INSERT_COLUMN:
                editInsertColumn();
                break;
            case EDIT_CROSSTAB_INSERT_ROW:
                editInsertRow();
                break;
            case EDIT_CROSSTAB_MOVE_AGGREGATION:
                editMoveAggregation();
                break;
            case EDIT_CROSSTAB_MOVE_COLUMN:
                editMoveColumn();
                break;
            case EDIT_CROSSTAB_MOVE_ROW:
                editMoveRow();
                break;
            case EDIT_CROSSTAB_PIVOT_HEADER:
                editPivotHeader();
                break;
            case EDIT_CROSSTAB_REMOVE_AGGREGATION:
                editRemoveAggregation();
                break;
            case EDIT_CROSSTAB_REMOVE_COLUMN:
                editRemoveColumn();
                break;
            case EDIT_CROSSTAB_REMOVE_ROW:
                editRemoveRow();
                break;
            case EDIT_CROSSTAB_RESET_AGGREGATION:
                editResetAggregation();
                break;
            case EDIT_CROSSTAB_RESET_COLUMN:
                editResetColumn();
                break;
            case EDIT_CROSSTAB_RESET_ROW:
                editResetRow();
                break;
            case EDIT_CROSSTAB_RESET_SPECIALAGG:
                editResetSpecialAggregation();
                break;
            case EDIT_CROSSTAB_ROTATE:
                editRotate();
                break;
            case EDIT_CROSSTAB_SET_AGGFIELD_HEIGHT:
                editSetAggFieldHeight();
                break;
            case EDIT_CROSSTAB_SET_AGGFIELD_WIDTH:
                editSetAggFieldWidth();
                break;
            case EDIT_CROSSTAB_SET_AGGTITLE_HEIGHT:
                editSetAggTitleHeight();
                break;
            case EDIT_CROSSTAB_SET_AGGTITLE_WIDTH:
                editSetAggTitleWidth();
                break;
            case EDIT_CROSSTAB_SET_REPEAT_AGGREGATION:
                editSetRepeatAggregation();
                break;
            case EDIT_CROSSTAB_SET_CLMHEADER_DBFLD_HEIGHT:
                editSetClmHeaderDBFieldHeight();
                break;
            case EDIT_CROSSTAB_SET_ROWHEADER_DBFLD_WIDTH:
                editSetRowHeaderDBFieldWidth();
                break;
            case EDIT_CROSSTAB_SET_VERTICAL_LAYOUT:
                editSetVerticalLayout();
                break;
            case EDIT_CROSSTAB_RESET_HEIGHT:
                editResetCrosstabHeight();
                break;
            case EDIT_CROSSTAB_RESET_WIDTH:
                editResetCrosstabWidth();
                break;
            case EDIT_CROSSTAB_FORMAT:
                editFormat();
                break;
            case EDIT_CROSSTAB_SUPPRESS_GROUND_TOTAL:
                editSuppressGroundTotal();
                break;
            case EDIT_CROSSTAB_SUPPRESS_SUBTOTAL:
                editSuppressSubTotal();
                break;
        }
    }

    /**
     * Only edit actions have an undo; for any other actionType the flags still swap and the
     * crosstab is returned unchanged.
     */
    public Object undo() {
        switch (actionType) {
            case 4:
                switch (editType) {
                    case EDIT_CROSSTAB_INSERT_AGGREGATION:
                        undoInsertAggregation();
                        break;
                    case EDIT_CROSSTAB_INSERT_COLUMN:
                        undoInsertColumn();
                        break;
                    case EDIT_CROSSTAB_INSERT_ROW:
                        undoInsertRow();
                        break;
                    case EDIT_CROSSTAB_MOVE_AGGREGATION:
                        undoMoveAggregation();
                        break;
                    case EDIT_CROSSTAB_MOVE_COLUMN:
                        undoMoveColumn();
                        break;
                    case EDIT_CROSSTAB_MOVE_ROW:
                        undoMoveRow();
                        break;
                    case EDIT_CROSSTAB_PIVOT_HEADER:
                        undoPivotHeader();
                        break;
                    case EDIT_CROSSTAB_REMOVE_AGGREGATION:
                        undoRemoveAggregation();
                        break;
                    case EDIT_CROSSTAB_REMOVE_COLUMN:
                        undoRemoveColumn();
                        break;
                    case EDIT_CROSSTAB_REMOVE_ROW:
                        undoRemoveRow();
                        break;
                    case EDIT_CROSSTAB_RESET_AGGREGATION:
                        undoResetAggregation();
                        break;
                    case EDIT_CROSSTAB_RESET_COLUMN:
                        undoResetColumn();
                        break;
                    case EDIT_CROSSTAB_RESET_ROW:
                        undoResetRow();
                        break;
                    case EDIT_CROSSTAB_RESET_SPECIALAGG:
                        undoResetSpecialAggregation();
                        break;
                    case EDIT_CROSSTAB_ROTATE:
                        undoRotate();
                        break;
                    case EDIT_CROSSTAB_SET_AGGFIELD_HEIGHT:
                        undoSetAggFieldHeight();
                        break;
                    case EDIT_CROSSTAB_SET_AGGFIELD_WIDTH:
                        undoSetAggFieldWidth();
                        break;
                    case EDIT_CROSSTAB_SET_AGGTITLE_HEIGHT:
                        undoSetAggTitleHeight();
                        break;
                    case EDIT_CROSSTAB_SET_AGGTITLE_WIDTH:
                        undoSetAggTitleWidth();
                        break;
                    case EDIT_CROSSTAB_SET_REPEAT_AGGREGATION:
                        undoSetRepeatAggregation();
                        break;
                    case EDIT_CROSSTAB_SET_CLMHEADER_DBFLD_HEIGHT:
                        undoSetClmHeaderDBFieldHeight();
                        break;
                    case EDIT_CROSSTAB_SET_ROWHEADER_DBFLD_WIDTH:
                        undoSetRowHeaderDBFieldWidth();
                        break;
                    case EDIT_CROSSTAB_SET_VERTICAL_LAYOUT:
                        undoSetVerticalLayout();
                        break;
                    case EDIT_CROSSTAB_RESET_HEIGHT:
                        undoResetCrosstabHeight();
                        break;
                    case EDIT_CROSSTAB_RESET_WIDTH:
                        undoResetCrosstabWidth();
                        break;
                    case EDIT_CROSSTAB_FORMAT:
                        undoFormat();
                        break;
                    case EDIT_CROSSTAB_SUPPRESS_GROUND_TOTAL:
                        undoSuppressGroundTotal();
                        break;
                    case EDIT_CROSSTAB_SUPPRESS_SUBTOTAL:
                        undoSuppressSubTotal();
                        break;
                }
                break;
        }
        undoable = false;
        redoable = true;
        return crossTab;
    }

    /**
     * Replays edit on the args left by undo without preparing again, so values captured at prepare
     * time, such as old sizes, old flags and the pivot depth, stay those from before the first
     * run.
     */
    public Object redo() {
        switch (actionType) {
            case 4:
                edit();
                break;
        }
        undoable = true;
        redoable = false;
        return crossTab;
    }

    public AtomicAction getConverse() {
        return null;
    }

    public boolean isUndoable() {
        return undoable;
    }

    public boolean isRedoable() {
        return redoable;
    }

    /**
     * Saves the current format at args[1], with the style inheritance flag captured at prepare
     * time, then applies the new format from args[0]. The style properties for the new format are
     * then gathered, recorded by collectProperties and set on the crosstab.
     */
    private void editFormat() {
        CrosstableInfo info0 = CrosstableInfo.getCrosstableInfo(crossTab);
        info0.setStyleInherit(styleInherit);
        args.add(info0);
        CrosstableInfo info = (CrosstableInfo) args.get(0);
        ObjectLogicFactory.getCrosstabLogic().formatCrosstab(crossTab, info);
        // Starts empty so that a failed style lookup still leaves a table to record and set.
        Hashtable table = new Hashtable(0);
        try {
            table = getStyleProps(JetRptReport.getReport(crossTab), crossTab, info.getStyle(), info.isStyleInherit(), false);
        } catch (JCSSException ex) {
            // A CSS error is logged at level 6 and the format carries on with no style properties.
            JRLog.trace(6, ex);
            // no properties
        }
        collectProperties(table);
        ObjectLogicFactory.getViewLogic().setProperties(crossTab, table, true);
    }

    /**
     * Groups properties by the object that owns them: each owner gets one inner table from
     * property to its toUnitString text, stored under the key checkPos returns for that owner.
     * propsByObject is replaced on every call, so only the latest format edit is kept.
     */
    private void collectProperties(Hashtable table) {
        Enumeration keys = table.keys();
        propsByObject = new Hashtable(0);
        while (keys.hasMoreElements()) {
            JetProperty prop = (JetProperty) keys.nextElement();
            JetObject obj = prop.getParent();
            Hashtable props = (Hashtable) propsByObject.get(obj);
            if (props == null) {
                props = new Hashtable(0);
                propsByObject.put(checkPos((JetRptObject) obj), props);
            }
            props.put(prop, prop.toUnitString());
        }
    }

    /**
     * For each saved key, when root is known, the object at that position is found and each saved
     * property name is resolved on it; the saved table is then passed to setProperties on the
     * crosstab, one owner at a time.
     */
    private void applyProperties() {
        Enumeration keys = propsByObject.keys();
        while (keys.hasMoreElements()) {
            int[] pos = (int[]) keys.nextElement();
            Hashtable props = (Hashtable) propsByObject.get(pos);
            if (root != null) {
                JetRptObject obj = getObjAtPos(root, pos);
                Enumeration pkeys = props.keys();
                while (pkeys.hasMoreElements()) {
                    JetProperty prop0 = (JetProperty) pkeys.nextElement();
                    obj.nameToProperty(prop0.getName());
                }
            }
            ObjectLogicFactory.getViewLogic().setProperties(crossTab, props, true);
        }
    }

    /**
     * Sets the saved properties, restores the earlier format from args[1] and then drops it,
     * leaving args as [newFormat] so that redo can call editFormat again.
     */
    private void undoFormat() {
        applyProperties();
        ObjectLogicFactory.getCrosstabLogic().formatCrosstab(crossTab, (CrosstableInfo) args.get(1));
        args.remove(1);
    }

    /**
     * Also run by undoRemoveAggregation, which relies on args[0] holding the removed field info
     * and args[1] its index by then.
     */
    private void editInsertAggregation() {
        ObjectLogicFactory.getCrosstabLogic().insertAggregation(crossTab, (CTSumFldInfo) args.get(0), ((Integer) args.get(1)).intValue());
    }

    /**
     * Removes at the index where the insert placed the aggregation.
     */
    private void undoInsertAggregation() {
        ObjectLogicFactory.getCrosstabLogic().removeAggregation(crossTab, ((Integer) args.get(1)).intValue());
    }

    private void editInsertColumn() {
        ObjectLogicFactory.getCrosstabLogic().insertColumn(crossTab, (CTHdFldInfo) args.get(0), ((Integer) args.get(1)).intValue());
    }

    /**
     * Removes the column at the index used by the insert.
     */
    private void undoInsertColumn() {
        ObjectLogicFactory.getCrosstabLogic().removeColumn(crossTab, ((Integer) args.get(1)).intValue());
    }

    private void editInsertRow() {
        ObjectLogicFactory.getCrosstabLogic().insertRow(crossTab, (CTHdFldInfo) args.get(0), ((Integer) args.get(1)).intValue());
    }

    /**
     * Removes the row at the index used by the insert.
     */
    private void undoInsertRow() {
        ObjectLogicFactory.getCrosstabLogic().removeRow(crossTab, ((Integer) args.get(1)).intValue());
    }

    private void editMoveAggregation() {
        ObjectLogicFactory.getCrosstabLogic().moveAggregation(crossTab, ((Integer) args.get(0)).intValue(), ((Integer) args.get(1)).intValue());
    }

    /**
     * Swaps src and dest to move the aggregation back.
     */
    private void undoMoveAggregation() {
        ObjectLogicFactory.getCrosstabLogic().moveAggregation(crossTab, ((Integer) args.get(1)).intValue(), ((Integer) args.get(0)).intValue());
    }

    private void editMoveColumn() {
        ObjectLogicFactory.getCrosstabLogic().moveColumn(crossTab, ((Integer) args.get(0)).intValue(), ((Integer) args.get(1)).intValue());
    }

    /**
     * Swaps src and dest to move the column back.
     */
    private void undoMoveColumn() {
        ObjectLogicFactory.getCrosstabLogic().moveColumn(crossTab, ((Integer) args.get(1)).intValue(), ((Integer) args.get(0)).intValue());
    }

    private void editMoveRow() {
        ObjectLogicFactory.getCrosstabLogic().moveRow(crossTab, ((Integer) args.get(0)).intValue(), ((Integer) args.get(1)).intValue());
    }

    /**
     * Swaps src and dest to move the row back.
     */
    private void undoMoveRow() {
        ObjectLogicFactory.getCrosstabLogic().moveRow(crossTab, ((Integer) args.get(1)).intValue(), ((Integer) args.get(0)).intValue());
    }

    /**
     * Pivots the named header to dest; the saved depth at args[2] is only read by undo.
     */
    private void editPivotHeader() {
        ObjectLogicFactory.getCrosstabLogic().pivotHeader(crossTab, (String) args.get(0), ((Integer) args.get(1)).intValue());
    }

    private void undoPivotHeader() {
        // Moves the header back to the depth it had when the action was prepared.
        ObjectLogicFactory.getCrosstabLogic().pivotHeader(crossTab, (String) args.get(0), ((Integer) args.get(2)).intValue());
    }

    /**
     * args grows from [agg] to [sumInfo, agg] when the current field info is put at index 0, to
     * [sumInfo, agg, before] with a copy of the children, then to [sumInfo, agg, before, after]
     * once the aggregation is gone. removeAddedChildren prunes before down to the deleted
     * children, and removing index 3 leaves [sumInfo, agg, deleted].
     */
    private void editRemoveAggregation() {
        int agg = ((Integer) args.get(0)).intValue();
        args.add(0, new CrosstableStructureState(crossTab).vecSum.get(agg));
        // Vector.clone gives a separate list, so later changes to the live children do not alter
        // the snapshot.
        args.add(crossTab.getChildren().clone());
        ObjectLogicFactory.getCrosstabLogic().removeAggregation(crossTab, agg);
        args.add(crossTab.getChildren().clone());
        removeAddedChildren();
        args.remove(3);
    }

    /**
     * Reinserts from args[0] at args[1] and copies properties from the deleted children in args[2]
     * onto the recreated ones. Index 2 is removed before index 0, because removing 0 first would
     * shift the other entries; this restores [agg] for redo.
     */
    private void undoRemoveAggregation() {
        editInsertAggregation();
        copyMatchingProperties();
        args.remove(2); // delChildren
        args.remove(0); // pureAggFieldInfo
    }

    // Keeps in the saved children only those that the removal deleted.
    private void removeAddedChildren() {
        Vector origChildren = (Vector) args.get(2);
        Vector afterAction = (Vector) args.get(3);
        int size = afterAction.size();

        // Vector contains and remove use equals, so each child still present after the removal is
        // taken out of the before snapshot, and what stays behind are the children the removal
        // deleted.
        for (int i = 0; i < size; i++) {
            Object obj = afterAction.get(i);
            if (origChildren.contains(obj)) {
                origChildren.remove(obj);
            }
        }
    }

    // Copies the properties of the deleted children onto the matching recreated ones.
    private void copyMatchingProperties() {
        // delChildren is the pruned set saved at args[2]; addedChildren is the live list after
        // reinsertion, so children that were never removed are compared against the deleted ones
        // as well.
        Vector delChildren = (Vector) args.get(2);
        Vector addedChildren = crossTab.getChildren();
        int size = addedChildren.size();
        Object obj1;
        Object obj2;
        for (int i = 0; i < size; i++) {
            obj1 = addedChildren.get(i);// new created object
            String addedClassName = obj1.getClass().getName();
            // The class name is turned into an index into ClassType.ClassName by a linear scan,
            // and the switch below uses that index to choose which fields identify a match.
            int classType = 0;
            while (!addedClassName.equals(ClassType.ClassName[classType]))
                classType++;
            if (classType < ClassType.ClassName.length) {
                int len = delChildren.size();
                for (int j = 0; j < len; j++) {
                    obj2 = delChildren.get(j);// original field
                    if (addedClassName.equals(obj2.getClass().getName())) {
                        // notEqual stays false for any class index without a case below, so such a
                        // child matches the first deleted child of the same class.
                        boolean notEqual = false;
                        switch (classType) {
                            case 20:
                                JetRptCTAggField field1 = (JetRptCTAggField) obj1;
                                JetRptCTAggField field2 = (JetRptCTAggField) obj2;
                                // The assignment inside the condition records the result, and both
                                // branches leave the switch; aggregation fields match on x depth,
                                // y depth and index.
                                if (notEqual = (field1.xdepth.get() != field2.xdepth.get() || field1.ydepth.get() != field2.ydepth.get() || field1.index.get() != field2.index.get())) {
                                    break;
                                }
                                break;
                            case 21:
                                JetRptCTAggInfo aggField1 = (JetRptCTAggInfo) obj1;
                                JetRptCTAggInfo aggField2 = (JetRptCTAggInfo) obj2;
                                // Aggregation info objects match on index, field and aggregation
                                // function, the last two compared with equal.
                                if (notEqual = (aggField1.index.get() != aggField2.index.get() || !aggField1.field.equal(aggField2.field) || !aggField1.aggFunc.equal(aggField2.aggFunc))) {
                                    break;
                                }
                                break;
                            case 22:
                                JetRptCTHdDBField headerField1 = (JetRptCTHdDBField) obj1;
                                JetRptCTHdDBField headerField2 = (JetRptCTHdDBField) obj2;
                                // Database header fields match on axis, depth, sort order, order
                                // by and column name.
                                if (notEqual = (headerField1.isXheader.booleanValue() != headerField2.isXheader.booleanValue() || headerField1.depth.get() != headerField2.depth.get() || headerField1.sortOrder.get() != headerField2.sortOrder.get() || !headerField1.orderby.equal(headerField2.orderby) || !headerField1.columnName.equal(headerField2.columnName))) {
                                    break;
                                }
                                break;
                            case 43:
                                JetRptCTHdTextField textField1 = (JetRptCTHdTextField) obj1;
                                JetRptCTHdTextField textField2 = (JetRptCTHdTextField) obj2;
                                // Text header fields match on axis, depth, suppress flag and text.
                                if (notEqual = (textField1.isXheader.booleanValue() != textField2.isXheader.booleanValue() || textField1.depth.get() != textField2.depth.get() || textField1.suppressAggreate.booleanValue() != textField2.suppressAggreate.booleanValue() || !textField1.text.equal(textField2.text))) {
                                    break;
                                }
                                break;
                            case 129:
                                JetRptCTHdLabelField labelField1 = (JetRptCTHdLabelField) obj1;
                                JetRptCTHdLabelField labelField2 = (JetRptCTHdLabelField) obj2;
                                // Label header fields match on axis, depth, index, suppress flag
                                // and text.
                                if (notEqual = (labelField1.isXheader.booleanValue() != labelField2.isXheader.booleanValue() || labelField1.depth.get() != labelField2.depth.get() || labelField1.index.get() != labelField2.index.get() || labelField1.suppressAggreate.booleanValue() != labelField2.suppressAggreate.booleanValue() || !labelField1.text.equal(labelField2.text))) {
                                    break;
                                }
                                break;
                            case 130:
                                JetRptCTAggSpecialField a1 = (JetRptCTAggSpecialField) obj1;
                                JetRptCTAggSpecialField a2 = (JetRptCTAggSpecialField) obj2;
                                // Special aggregation fields match on both depths, index,
                                // function, type, break by, refer, refer index and axis.
                                if (notEqual = (a1.xdepth.get() != a2.xdepth.get() || a1.ydepth.get() != a2.ydepth.get() || a1.index.get() != a2.index.get() || a1.function.get() != a2.function.get() || a1.type.get() != a2.type.get() || a1.breakBy.get() != a2.breakBy.get() || a1.refer.get() != a2.refer.get() || a1.referIndex.get() != a2.referIndex.get() || a1.isXheader.booleanValue() != a2.isXheader.booleanValue())) {
                                    break;
                                }
                                break;
                            case 131:
                                JetRptCTHdDBTitleField t1 = (JetRptCTHdDBTitleField) obj1;
                                JetRptCTHdDBTitleField t2 = (JetRptCTHdDBTitleField) obj2;
                                // Database title fields match on axis, depth and text.
                                if (notEqual = (t1.isXheader.booleanValue() != t2.isXheader.booleanValue() || t1.depth.get() != t2.depth.get() || !t1.text.equal(t2.text))) {
                                    break;
                                }
                                break;
                        }
                        // A mismatch moves on to the next deleted child; the first match has its
                        // properties copied and ends the search for this new child.
                        if (notEqual) {
                            continue;
                        }
                        JetObject.copyProperties((JetObject) obj1, (JetObject) obj2);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Same sequence as editRemoveAggregation with the column header info taken from vecCol, so
     * args ends as [colInfo, col, deleted].
     */
    private void editRemoveColumn() {
        int col = ((Integer) args.get(0)).intValue();
        args.add(0, new CrosstableStructureState(crossTab).vecCol.get(col));
        args.add(crossTab.getChildren().clone());
        ObjectLogicFactory.getCrosstabLogic().removeColumn(crossTab, col);
        args.add(crossTab.getChildren().clone());
        removeAddedChildren();
        args.remove(3);
    }

    /**
     * Reinserts the column, copies matching properties, then removes index 2 before index 0 to get
     * back to [col].
     */
    private void undoRemoveColumn() {
        editInsertColumn();
        copyMatchingProperties();
        args.remove(2); // delChildren
        args.remove(0);
    }

    /**
     * Same sequence with the row header info from vecRow, so args ends as [rowInfo, row, deleted].
     */
    private void editRemoveRow() {
        int row = ((Integer) args.get(0)).intValue();
        args.add(0, new CrosstableStructureState(crossTab).vecRow.get(row));
        args.add(crossTab.getChildren().clone());
        ObjectLogicFactory.getCrosstabLogic().removeRow(crossTab, row);
        args.add(crossTab.getChildren().clone());
        removeAddedChildren();
        args.remove(3);
    }

    /**
     * Reinserts the row, copies matching properties, then removes index 2 before index 0 to get
     * back to [row].
     */
    private void undoRemoveRow() {
        editInsertRow();
        copyMatchingProperties();
        args.remove(2); // delChildren
        args.remove(0);
    }

    /**
     * The structure state is read before the reset and appended at args[2]. Undo removes it so that
     * redo sees the prepared [info, index] layout again.
     */
    private void editResetAggregation() {
        int index = ((Integer) args.get(1)).intValue();
        args.add(new CrosstableStructureState(crossTab).vecSum.get(index));
        ObjectLogicFactory.getCrosstabLogic().resetAggregation(crossTab, (CTSumFldInfo) args.get(0), index);
    }

    private void undoResetAggregation() {
        ObjectLogicFactory.getCrosstabLogic().resetAggregation(crossTab, (CTSumFldInfo) args.get(2), ((Integer) args.get(1)).intValue());
        args.remove(2);
    }

    /**
     * Like editResetAggregation but with the old header info from vecCol, so args becomes
     * [newInfo, index, oldInfo].
     */
    private void editResetColumn() {
        int index = ((Integer) args.get(1)).intValue();
        args.add(new CrosstableStructureState(crossTab).vecCol.get(index));
        ObjectLogicFactory.getCrosstabLogic().resetColumn(crossTab, (CTHdFldInfo) args.get(0), ((Integer) args.get(1)).intValue());
    }

    private void undoResetColumn() {
        // Reapplies the old column info, then drops it so args is [newInfo, index] again.
        ObjectLogicFactory.getCrosstabLogic().resetColumn(crossTab, (CTHdFldInfo) args.get(2), ((Integer) args.get(1)).intValue());
        args.remove(2);
    }

    /**
     * Same as the column reset, with the old info taken from vecRow.
     */
    private void editResetRow() {
        int index = ((Integer) args.get(1)).intValue();
        args.add(new CrosstableStructureState(crossTab).vecRow.get(index));
        ObjectLogicFactory.getCrosstabLogic().resetRow(crossTab, (CTHdFldInfo) args.get(0), ((Integer) args.get(1)).intValue());
    }

    private void undoResetRow() {
        // Reapplies the old row info, then drops it.
        ObjectLogicFactory.getCrosstabLogic().resetRow(crossTab, (CTHdFldInfo) args.get(2), ((Integer) args.get(1)).intValue());
        args.remove(2);
    }

    /**
     * The old entry is taken from vecSum and cast to CTSpecialFldInfo; if the entry at index is
     * another kind, the cast throws before anything is reset.
     */
    private void editResetSpecialAggregation() {
        int index = ((Integer) args.get(1)).intValue();
        args.add((CTSpecialFldInfo) new CrosstableStructureState(crossTab).vecSum.get(index));
        ObjectLogicFactory.getCrosstabLogic().resetSpecialAggregation(crossTab, (CTSpecialFldInfo) args.get(0), ((Integer) args.get(1)).intValue());
    }

    private void undoResetSpecialAggregation() {
        // Reapplies the old special field info, then drops it so redo sees [newInfo, index].
        ObjectLogicFactory.getCrosstabLogic().resetSpecialAggregation(crossTab, (CTSpecialFldInfo) args.get(2), ((Integer) args.get(1)).intValue());
        args.remove(2);
    }

    /**
     * Applies args[0], the value passed as index to prepareToResetCTHeight, as the crosstab
     * height.
     */
    private void editResetCrosstabHeight() {
        ObjectLogicFactory.getCrosstabLogic().setCrosstabHeight(crossTab, ((Integer) args.get(0)).intValue());
    }

    /**
     * args[1] is the height read before the edit.
     */
    private void undoResetCrosstabHeight() {
        ObjectLogicFactory.getCrosstabLogic().setCrosstabHeight(crossTab, ((Integer) args.get(1)).intValue());
    }

    /**
     * Applies args[0], the value passed as index to prepareToResetCTWidth, as the crosstab width.
     */
    private void editResetCrosstabWidth() {
        ObjectLogicFactory.getCrosstabLogic().setCrosstabWidth(crossTab, ((Integer) args.get(0)).intValue());
    }

    /**
     * args[1] is the width read before the edit.
     */
    private void undoResetCrosstabWidth() {
        ObjectLogicFactory.getCrosstabLogic().setCrosstabWidth(crossTab, ((Integer) args.get(1)).intValue());
    }

    /**
     * Needs no arguments; undoRotate starts by calling it again.
     */
    private void editRotate() {
        ObjectLogicFactory.getCrosstabLogic().rotateCrosstab(crossTab);
    }

    /**
     * Rotates again and then reapplies the geometry snapshot taken before the first rotation; it
     * is read as the last entry of args, which is also the only one.
     */
    private void undoRotate() {
        editRotate();
        CrosstableGeometryState state = (CrosstableGeometryState) args.get(args.size() - 1);
        ObjectLogicFactory.getCrosstabLogic().refreshCrosstabGeometryInfo(crossTab, state);
    }

    /**
     * Applies the new height at index 2; undo passes index 3 with the same depths.
     */
    private void editSetAggFieldHeight() {
        ObjectLogicFactory.getCrosstabLogic().setHeightOfAggField(crossTab, ((Integer) args.get(0)).intValue(), ((Integer) args.get(1)).intValue(), ((Integer) args.get(2)).intValue());
    }

    private void undoSetAggFieldHeight() {
        ObjectLogicFactory.getCrosstabLogic().setHeightOfAggField(crossTab, ((Integer) args.get(0)).intValue(), ((Integer) args.get(1)).intValue(), ((Integer) args.get(3)).intValue());
    }

    /**
     * Applies the new width at index 2; undo passes index 3 with the same depths.
     */
    private void editSetAggFieldWidth() {
        ObjectLogicFactory.getCrosstabLogic().setWidthOfAggField(crossTab, ((Integer) args.get(0)).intValue(), ((Integer) args.get(1)).intValue(), ((Integer) args.get(2)).intValue());
    }

    private void undoSetAggFieldWidth() {
        ObjectLogicFactory.getCrosstabLogic().setWidthOfAggField(crossTab, ((Integer) args.get(0)).intValue(), ((Integer) args.get(1)).intValue(), ((Integer) args.get(3)).intValue());
    }

    /**
     * args[0] is the row depth and args[1] the new height.
     */
    private void editSetAggTitleHeight() {
        ObjectLogicFactory.getCrosstabLogic().setHeightOfAggTitle(crossTab, ((Integer) args.get(0)).intValue(), ((Integer) args.get(1)).intValue());
    }

    private void undoSetAggTitleHeight() {
        ObjectLogicFactory.getCrosstabLogic().setHeightOfAggTitle(crossTab, ((Integer) args.get(0)).intValue(), ((Integer) args.get(2)).intValue());
    }

    /**
     * args[0] is the column depth and args[1] the new width.
     */
    private void editSetAggTitleWidth() {
        ObjectLogicFactory.getCrosstabLogic().setWidthOfAggTitle(crossTab, ((Integer) args.get(0)).intValue(), ((Integer) args.get(1)).intValue());
    }

    private void undoSetAggTitleWidth() {
        ObjectLogicFactory.getCrosstabLogic().setWidthOfAggTitle(crossTab, ((Integer) args.get(0)).intValue(), ((Integer) args.get(2)).intValue());
    }

    /**
     * args[0] is the column depth and args[1] the new height.
     */
    private void editSetClmHeaderDBFieldHeight() {
        ObjectLogicFactory.getCrosstabLogic().setHeightOfColumnDBHDField(crossTab, ((Integer) args.get(0)).intValue(), ((Integer) args.get(1)).intValue());
    }

    private void undoSetClmHeaderDBFieldHeight() {
        ObjectLogicFactory.getCrosstabLogic().setHeightOfColumnDBHDField(crossTab, ((Integer) args.get(0)).intValue(), ((Integer) args.get(2)).intValue());
    }

    /**
     * args[0] is the row depth and args[1] the new width.
     */
    private void editSetRowHeaderDBFieldWidth() {
        ObjectLogicFactory.getCrosstabLogic().setWidthOfRowDBHDField(crossTab, ((Integer) args.get(0)).intValue(), ((Integer) args.get(1)).intValue());
    }

    private void undoSetRowHeaderDBFieldWidth() {
        ObjectLogicFactory.getCrosstabLogic().setWidthOfRowDBHDField(crossTab, ((Integer) args.get(0)).intValue(), ((Integer) args.get(2)).intValue());
    }

    private void editSetRepeatAggregation() {
        ObjectLogicFactory.getCrosstabLogic().setRepeatAggregation(crossTab, ((Boolean) args.get(0)).booleanValue());
    }

    private void undoSetRepeatAggregation() {
        ObjectLogicFactory.getCrosstabLogic().setRepeatAggregation(crossTab, ((Boolean) args.get(1)).booleanValue());
    }

    private void editSetVerticalLayout() {
        ObjectLogicFactory.getCrosstabLogic().setVerticalLayout(crossTab, ((Boolean) args.get(0)).booleanValue());
    }

    private void undoSetVerticalLayout() {
        ObjectLogicFactory.getCrosstabLogic().setVerticalLayout(crossTab, ((Boolean) args.get(1)).booleanValue());
    }

    /**
     * Passes the row flag from args[0] and the requested value from args[1].
     */
    private void editSuppressGroundTotal() {
        ObjectLogicFactory.getCrosstabLogic().setSuppressGroundTotal(crossTab, ((Boolean) args.get(0)).booleanValue(), ((Boolean) args.get(1)).booleanValue());
    }

    private void undoSuppressGroundTotal() {
        ObjectLogicFactory.getCrosstabLogic().setSuppressGroundTotal(crossTab, ((Boolean) args.get(0)).booleanValue(), ((Boolean) args.get(2)).booleanValue());
    }

    /**
     * Passes the axis flag and the requested value in one call; undo does not call it back, but
     * restores each field's saved flag.
     */
    private void editSuppressSubTotal() {
        ObjectLogicFactory.getCrosstabLogic().setSuppressAllSubTotal(crossTab, ((Boolean) args.get(0)).booleanValue(), ((Boolean) args.get(1)).booleanValue());
    }

    /**
     * Walks the current children and resets suppressAggreate on each one found in the snapshot;
     * children not in it keep their current value.
     */
    private void undoSuppressSubTotal() {
        Vector vec = crossTab.getChildren();
        Hashtable props = (Hashtable) args.get(2);
        for (int i = 0; i < vec.size(); i++) {
            JetRptObject obj = (JetRptObject) vec.get(i);
            if (props.containsKey(obj)) {
                ((JetRptCTHdTextField) obj).suppressAggreate.set(((Boolean) props.get(obj)).booleanValue());
            }
        }
    }
}
