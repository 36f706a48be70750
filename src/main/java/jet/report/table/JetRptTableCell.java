/*
 * Models one report table cell as a data container whose id, position (xIndex, yIndex) and span
 * (colNum, rowNum) are JetNumber properties. initProperties creates these properties, so each
 * constructor calls it before any setter. init then sets a one-pixel inner border width and the
 * object type. Static tables map every property name to a numeric index and sort names into editor
 * groups, and the groups are returned only while the cell is editable. getHideColumnIndex climbs
 * the parent chain to the enclosing JetRptNewTable and checks the hide flag on the grid columns
 * the cell covers.
 */
package jet.report.table;

import guitools.toolkit.Unit;

import java.util.HashMap;
import java.util.Vector;

import jet.controls.JetNumber;
import jet.controls.JetString;
import jet.controls.JetStringList;
import jet.report.JetRptDataContainer;
import jet.report.JetRptLineWidth;
import jet.report.JetRptObject;
import jet.util.HashVector;
import jet.util.IntVector;

public class JetRptTableCell extends JetRptDataContainer {

    /**
     * Builds a cell with default position and span. The object type is set here and set again, to
     * the same value, inside init.
     */
    public JetRptTableCell() {
        initProperties();
        init();
        setObjectType(262180);
    }

    /**
     * Places the cell and sets its span: row goes to xIndex, col to yIndex, righthortSpan to
     * colNum and underVerticalSpan to rowNum. initProperties must run first, because each setter
     * calls set on a JetNumber field that stays null until initProperties creates it.
     */
    public JetRptTableCell(int row, int col, int righthortSpan, int underVerticalSpan) {
        initProperties();
        setXIndex(row);
        setYIndex(col);
        setColNum(righthortSpan);
        setRowNum(underVerticalSpan);
        init();
    }

    private JetNumber colNum;

    private JetNumber rowNum;

    public int getId() {
        return tableCellId.get();
    }

    public void setId(int id) {
        tableCellId.set(id);
    }

    public int getColNum() {
        return colNum.get();
    }

    public void setColNum(int colNum) {
        this.colNum.set(colNum);
    }

    public int getRowNum() {
        return rowNum.get();
    }

    public void setRowNum(int rowNum) {
        this.rowNum.set(rowNum);
    }

    public int getXIndex() {
        return xIndex.get();
    }

    public void setXIndex(int row) {
        this.xIndex.set(row);
    }

    public int getYIndex() {
        return yIndex.get();
    }

    public void setYIndex(int col) {
        this.yIndex.set(col);
    }

    /**
     * Number of grid cells the span covers. For example, rowNum 2 and colNum 3 give 6, and a zero
     * span on either axis gives 0.
     */
    public int getGridCellNum() {
        return getRowNum() * getColNum();
    }

    public String getInstancePrefix() {
        return "TableCell";
    }

    /**
     * Besides the superclass work, this makes sure a BorderWidth property exists. The first call
     * creates it. Later calls set its value to one pixel converted to report units.
     */
    public void setEditable() {
        super.setEditable();
        if (this.borderWidth == null) {
            this.borderWidth = new JetRptLineWidth(this, "BorderWidth");
        } else {
            this.borderWidth.setUnitValue(Unit.convertPixelToUnit(1));
        }
    }

    /**
     * Shared last step of both constructors: one pixel of inner border width, converted to report
     * units, then the cell's object type.
     */
    private void init() {
        iNBorderWidth = Unit.convertPixelToUnit(1);
        setObjectType(262180);
    }

    /**
     * Collects each grid column index from xIndex up to xIndex + colNum - 1 whose column has hide
     * set. For example, xIndex 2 and colNum 3 checks columns 2, 3 and 4. The result is empty when
     * no covered column is hidden or colNum is 0. The cell must sit beneath a JetRptNewTable,
     * because findTable's result is used without a null check.
     */
    public IntVector getHideColumnIndex() {
        IntVector v = new IntVector();
        JetRptTableGrid g = findTable().getTableGrid();
        for (int i = xIndex.get(); i < xIndex.get() + colNum.get(); i++) {
            if (g.getColumn(i).hide.get()) {
                v.addElement(i);
            }
        }
        return v;
    }

    /**
     * Walks up getParent() until an ancestor is a JetRptNewTable, and returns null if the chain
     * ends first. Each parent is cast to JetRptObject, so a parent of another type would throw
     * ClassCastException.
     */
    private JetRptNewTable findTable() {
        JetRptObject rbm = (JetRptObject) this.getParent();
        while (rbm != null) {
            if (rbm instanceof JetRptNewTable) {
                return (JetRptNewTable) rbm;
            }
            rbm = (JetRptObject) rbm.getParent();
        }
        return null;
    }

    /**
     * Maps each property name to its index. One static map serves all cells and is returned as is
     * by getIndecialMap.
     */
    private static final HashMap propertyIndexes = new HashMap(71);

    private static final HashVector propGroups;

    static {
        // Each put takes the next value of p, so Scope gets 0, border-bottom-width 1, RTFID 2 and
        // so on. Inserting or moving a line renumbers every property after it. A repeated name
        // would overwrite its earlier index and leave a gap in the numbering.
        int p = 0;

        /* property indexes */
        propertyIndexes.put("Scope", new Integer(p++));
        propertyIndexes.put("border-bottom-width", new Integer(p++));
        propertyIndexes.put("RTFID", new Integer(p++));
        propertyIndexes.put("Suppressed", new Integer(p++));
        propertyIndexes.put("SuppressedIfNoRecords", new Integer(p++));
        propertyIndexes.put("ChildStyle", new Integer(p++));
        propertyIndexes.put("AnchorDispValue", new Integer(p++));
        propertyIndexes.put("padding-top", new Integer(p++));
        propertyIndexes.put("UDORenderName", new Integer(p++));
        propertyIndexes.put("ExportToXLS", new Integer(p++));
        propertyIndexes.put("padding-bottom", new Integer(p++));
        propertyIndexes.put("LeftLine", new Integer(p++));
        propertyIndexes.put("ExportToCSV", new Integer(p++));
        propertyIndexes.put("border-right-width", new Integer(p++));
        propertyIndexes.put("DisplayName", new Integer(p++));
        propertyIndexes.put("clear", new Integer(p++));
        propertyIndexes.put("margin-right", new Integer(p++));
        propertyIndexes.put("Width", new Integer(p++));
        propertyIndexes.put("Shadow", new Integer(p++));
        propertyIndexes.put("colNum", new Integer(p++));
        propertyIndexes.put("Invisible", new Integer(p++));
        propertyIndexes.put("BorderColor", new Integer(p++));
        propertyIndexes.put("Background", new Integer(p++));
        propertyIndexes.put("padding-left", new Integer(p++));
        propertyIndexes.put("ObjectIndex", new Integer(p++));
        propertyIndexes.put("TopLine", new Integer(p++));
        propertyIndexes.put("rowNum", new Integer(p++));
        propertyIndexes.put("ShadowColor", new Integer(p++));
        propertyIndexes.put("yIndex", new Integer(p++));
        propertyIndexes.put("Y", new Integer(p++));
        propertyIndexes.put("float", new Integer(p++));
        propertyIndexes.put("X", new Integer(p++));
        propertyIndexes.put("Alignment", new Integer(p++));
        propertyIndexes.put("padding-right", new Integer(p++));
        propertyIndexes.put("border-left-color", new Integer(p++));
        propertyIndexes.put("border-top-color", new Integer(p++));
        propertyIndexes.put("tableCellId", new Integer(p++));
        propertyIndexes.put("margin-top", new Integer(p++));
        propertyIndexes.put("UDOName", new Integer(p++));
        propertyIndexes.put("z-order", new Integer(p++));
        propertyIndexes.put("BottomLine", new Integer(p++));
        propertyIndexes.put("TOCAnchor", new Integer(p++));
        propertyIndexes.put("refMode", new Integer(p++));
        propertyIndexes.put("margin-left", new Integer(p++));
        propertyIndexes.put("Height", new Integer(p++));
        propertyIndexes.put("BorderWidth", new Integer(p++));
        propertyIndexes.put("margin-bottom", new Integer(p++));
        propertyIndexes.put("xIndex", new Integer(p++));
        propertyIndexes.put("position", new Integer(p++));
        propertyIndexes.put("border-left-width", new Integer(p++));
        propertyIndexes.put("border-bottom-color", new Integer(p++));
        propertyIndexes.put("Name_", new Integer(p++));
        propertyIndexes.put("border-top-width", new Integer(p++));
        propertyIndexes.put("ExternalCSSClassValue", new Integer(p++));
        propertyIndexes.put("UDOResultName", new Integer(p++));
        propertyIndexes.put("id", new Integer(p++));
        propertyIndexes.put("Style", new Integer(p++));
        propertyIndexes.put("RightLine", new Integer(p++));
        propertyIndexes.put("RecordLocation", new Integer(p++));
        propertyIndexes.put("WebStyleGroup", new Integer(p++));
        propertyIndexes.put("dataInherit", new Integer(p++));
        propertyIndexes.put("display", new Integer(p++));
        propertyIndexes.put("border-right-color", new Integer(p++));
        propertyIndexes.put("WebStyleName", new Integer(p++));
        propertyIndexes.put("ColumnIndex", new Integer(p++));
        propertyIndexes.put("RunTimeInstName", new Integer(p++));
        propertyIndexes.put("StyleName", new Integer(p++));
        propertyIndexes.put("dataSet", new Integer(p++));
        propertyIndexes.put("class", new Integer(p++));
        propertyIndexes.put("RowIndex", new Integer(p++));
        propertyIndexes.put("ExportToDHTML", new Integer(p++));
        propertyIndexes.put("Abbr", new Integer(p++));
        propertyIndexes.put("Headers", new Integer(p++));
        propertyIndexes.put("Axis", new Integer(p++));
        propertyIndexes.put("Lang", new Integer(p++));
        propertyIndexes.put("ExternalStyle", new Integer(p++));
        propertyIndexes.put("ExternalID", new Integer(p++));

        /* property groups */
        propGroups = new HashVector(6);
        // Each group name maps to the ordered property names listed under it. Excel has an empty
        // list. Names such as colNum, xIndex or tableCellId appear in no group.
        String pGroup = null;
        Vector pList = null;

        pGroup = "Geometry";
        pList = new Vector(2);
        pList.add("Width");
        pList.add("Height");
        propGroups.put(pGroup, pList);

        pGroup = "Color";
        pList = new Vector(1);
        pList.add("Background");
        propGroups.put(pGroup, pList);

        pGroup = "CSS";
        pList = new Vector(2);
        pList.add("Style");
        pList.add("class");
        propGroups.put(pGroup, pList);

        pGroup = "Others";
        pList = new Vector(6);
        pList.add("ExportToDHTML");
        pList.add("Invisible");
        pList.add("SuppressedIfNoRecords");
        pList.add("RecordLocation");
        pList.add("ExportToCSV");
        pList.add("ExportToXLS");
        propGroups.put(pGroup, pList);

        pGroup = "Excel";
        pList = new Vector(0);
        propGroups.put(pGroup, pList);

        pGroup = "Border";
        pList = new Vector(6);
        pList.add("BorderWidth");
        pList.add("TopLine");
        pList.add("BottomLine");
        pList.add("LeftLine");
        pList.add("RightLine");
        pList.add("BorderColor");
        propGroups.put(pGroup, pList);

        pGroup = "Accessibility";
        pList = new Vector(6);
        pList.add("ExternalCSSClassValue");
        pList.add("ExternalID");
        pList.add("Abbr");
        pList.add("Axis");
        pList.add("Headers");
        pList.add("Scope");
        propGroups.put(pGroup, pList);
    }

    public HashMap getIndecialMap() {
        return propertyIndexes;
    }

    /**
     * Creates the cell's own properties, each bound to this object under the same name used as its
     * key in propertyIndexes. It then sets all four inherited border-side widths to 70 units.
     */
    private void initProperties() {
        tableCellId = new JetNumber(this, "tableCellId");
        xIndex = new JetNumber(this, "xIndex");
        yIndex = new JetNumber(this, "yIndex");
        colNum = new JetNumber(this, "colNum");
        rowNum = new JetNumber(this, "rowNum");
        scope = new JetStringList(this, "Scope");

        abbr = new JetString(this, "Abbr");
        headers = new JetString(this, "Headers");
        axis = new JetString(this, "Axis");

        this.bottomBorderWidth.setUnitValue(70);
        this.rightBorderWidth.setUnitValue(70);
        this.topBorderWidth.setUnitValue(70);
        this.leftBorderWidth.setUnitValue(70);

        // Scope uses a choice editor limited to None, Column and Row, with None as the default.
        // setCanChangeByOthers(false) is also applied to it.
        Vector vChoice = new Vector();
        vChoice.add("None");
        vChoice.add("Column");
        vChoice.add("Row");
        this.scope.setList(vChoice);
        scope.setEditorType(JetStringList.CHOICE_EDITOR);
        scope.setDefault("None");
        scope.setCanChangeByOthers(false);
    }

    /**
     * Returns the static groups only while bEditable is set; otherwise callers get null.
     */
    public HashVector getPropGrpsDesc() {
        if (bEditable)
            return propGroups;
        else
            return null;
    }

    /**
     * Choice of None, Column or Row, configured in initProperties.
     */
    public JetStringList scope;

    public JetString abbr;

    public JetString headers;

    public JetString axis;

    /**
     * Cell id, read and written through getId and setId.
     */
    private JetNumber tableCellId;

    /**
     * Receives the row argument of the four-argument constructor. getHideColumnIndex uses it as
     * the first grid column to check.
     */
    private JetNumber xIndex;

    /**
     * Receives the col argument of the four-argument constructor.
     */
    private JetNumber yIndex;
}
