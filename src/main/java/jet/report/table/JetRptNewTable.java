/*
 * Models a report table component: it holds the table's layout and data properties and finds its
 * structural children (grid, headers, footers, groups, row objects, cells) by scanning child
 * lists. Row and column queries go to the first JetRptTableGrid child, so a grid child must exist
 * before they are called. After loading, afterInit builds a fresh Tabular from that grid and the
 * row objects: one GridRow per grid row, one GridColumn per grid column, and one TabularCell per
 * table cell, holding every grid cell its span covers. Static maps, shared by all instances, give
 * each property name an index and each property group its property names.
 */
package jet.report.table;

import guitools.toolkit.Unit;

import java.util.HashMap;
import java.util.Vector;

import jet.controls.JetBLColumnVector;
import jet.controls.JetBoolean;
import jet.controls.JetColumnVector;
import jet.controls.JetEnumeration;
import jet.controls.JetNumber;
import jet.controls.JetObject;
import jet.controls.JetString;
import jet.controls.JetUnitNumber;
import jet.controls.JetVector;
import jet.report.JetRptDBField;
import jet.report.JetRptDataContainer;
import jet.report.JetRptLineWidth;
import jet.report.JetRptObject;
import jet.report.JetRptSection;
import jet.reportLogic.objectLogic.tabularLogic.Columns;
import jet.reportLogic.objectLogic.tabularLogic.GridCell;
import jet.reportLogic.objectLogic.tabularLogic.GridColumn;
import jet.reportLogic.objectLogic.tabularLogic.GridRow;
import jet.reportLogic.objectLogic.tabularLogic.Rows;
import jet.reportLogic.objectLogic.tabularLogic.Tabular;
import jet.reportLogic.objectLogic.tabularLogic.TabularCell;
import jet.util.HashVector;
import jet.util.IntVector;
import jet.util.TreeIterater;

public class JetRptNewTable extends JetRptDataContainer
{

    /**
     * Index 0 holds the vertical spacing and index 1 the horizontal spacing, matching
     * VBORDERSPACING and HBORDERSPACING; both are read with getUnit.
     */
    public int[] getBorderSpacing()
    {
        int ai[] = new int[2];
        ai[0] = vBorderSpacing.getUnit();
        ai[1] = hBorderSpacing.getUnit();
        return ai;
    }

    /**
     * The first argument sets the vertical spacing and the second the horizontal one, the same
     * order getBorderSpacing returns them in.
     */
    public void setBorderSpacing(int i, int j)
    {
        vBorderSpacing.setUnitValue(i);
        hBorderSpacing.setUnitValue(j);
    }

    /**
     * Replaces any current Tabular; a later afterInit replaces it again with one rebuilt from the
     * children.
     */
    public void createTabular(int i, int j)
    {
        tabular = new Tabular(i, j);
    }

    /**
     * getTabular returns null from here until createTabular or afterInit runs.
     */
    public void deleteTabular()
    {
        tabular = null;
    }

    public Tabular getTabular()
    {
        return tabular;
    }

    /**
     * Scans direct children only, in child order, and returns the first grid found or null;
     * getRowNum, getColumNum and the other grid queries call straight into the result.
     */
    public JetRptTableGrid getTableGrid()
    {
        Vector vector = getChildren();
        JetRptTableGrid jetrpttablegrid = null;
        for(int i = 0; i < vector.size(); i++)
        {
            JetRptObject jetrptobject = (JetRptObject)vector.elementAt(i);
            if(!(jetrptobject instanceof JetRptTableGrid))
                continue;
            jetrpttablegrid = (JetRptTableGrid)jetrptobject;
            break;
        }

        return jetrpttablegrid;
    }

    public int getRowNum()
    {
        return getTableGrid().getRowNum();
    }

    public int getColumNum()
    {
        return getTableGrid().getColumnNum();
    }

    public JetUnitNumber getColumWidth(int i)
    {
        // An index outside the columns returns null instead of reaching the grid.
        if(i < 0 || i >= getColumNum())
            return null;
        else
            return getTableGrid().getColumn(i).colWidth;
    }

    /**
     * In horizontal mode a column's height is the grid column's width, so this returns the same
     * object as getColumWidth(i), null when out of range; otherwise it always returns null.
     */
    public JetUnitNumber getColumHeight(int i)
    {
        if(horizontal.get())
            return getColumWidth(i);
        else
            return null;
    }

    /**
     * Out-of-range indexes return null; otherwise the height comes from the grid row's row object,
     * which is cast to JetRptTableRowObject.
     */
    public JetUnitNumber getRowHeight(int i)
    {
        if(i < 0 || i >= getRowNum())
            return null;
        else
            return ((JetRptTableRowObject)getTableGrid().getRow(i).getRow()).height;
    }

    /**
     * Mirrors getColumHeight: only horizontal tables report a row width, and it is the row height.
     */
    public JetUnitNumber getRowWidth(int i)
    {
        if(horizontal.get())
            return getRowHeight(i);
        else
            return null;
    }

    /**
     * Only direct children are checked, so headers nested inside groups are not collected; order
     * follows the child list.
     */
    public Vector getTableHeaders()
    {
        Vector vector = new Vector();
        Vector vector1 = getChildren();
        for(int i = 0; i < vector1.size(); i++)
        {
            JetRptObject jetrptobject = (JetRptObject)vector1.elementAt(i);
            if(jetrptobject instanceof JetRptTableHeader)
                vector.add(jetrptobject);
        }

        return vector;
    }

    public Vector getTableFooters()
    {
        Vector vector = new Vector();
        Vector vector1 = getChildren();
        for(int i = 0; i < vector1.size(); i++)
        {
            JetRptObject jetrptobject = (JetRptObject)vector1.elementAt(i);
            if(jetrptobject instanceof JetRptTableFooter)
                vector.add(jetrptobject);
        }

        return vector;
    }

    /**
     * Walks the whole subtree and gathers every JetRptSection in visit order.
     */
    public Vector getSections()
    {
        Vector vector = new Vector();
        TreeIterater treeiterater = new TreeIterater(this, false);
        Object obj1;
        while((obj1 = treeiterater.next()) != null) 
        {
            // Skipping the branch at each table cell keeps sections placed inside cells out of the
            // result.
            if(obj1 instanceof JetRptTableCell)
                treeiterater.skipBranch();
            if(obj1 instanceof JetRptSection)
                vector.add(obj1);
        }
        return vector;
    }

    /**
     * Returns the first direct header child or null; getTableHeaders returns all of them.
     */
    public JetRptTableHeader getTableHeader()
    {
        JetRptTableHeader jetrpttableheader = null;
        Vector vector = getChildren();
        for(int i = 0; i < vector.size(); i++)
        {
            JetRptObject jetrptobject = (JetRptObject)vector.elementAt(i);
            if(!(jetrptobject instanceof JetRptTableHeader))
                continue;
            jetrpttableheader = (JetRptTableHeader)jetrptobject;
            break;
        }

        return jetrpttableheader;
    }

    public JetRptTableFooter getTableFooter()
    {
        JetRptTableFooter jetrpttablefooter = null;
        Vector vector = getChildren();
        for(int i = 0; i < vector.size(); i++)
        {
            JetRptObject jetrptobject = (JetRptObject)vector.elementAt(i);
            if(!(jetrptobject instanceof JetRptTableFooter))
                continue;
            jetrpttablefooter = (JetRptTableFooter)jetrptobject;
            break;
        }

        return jetrpttablefooter;
    }

    /**
     * Only top-level groups; getGroupPanels also includes groups nested inside them.
     */
    public Vector getGroups()
    {
        Vector vector = new Vector();
        Vector vector1 = getChildren();
        for(int i = 0; i < vector1.size(); i++)
        {
            JetRptObject jetrptobject = (JetRptObject)vector1.elementAt(i);
            if(jetrptobject instanceof JetRptTableGroup)
                vector.add((JetRptTableGroup)jetrptobject);
        }

        return vector;
    }

    /**
     * initProperties must run before init, because init sets a flag on the cache property that
     * initProperties creates; tabular stays null until afterInit.
     */
    public JetRptNewTable()
    {
        tabular = null;
        initProperties();
        setObjectType(0x40023);
        init();
    }

    private void init()
    {
        // The default border width is one pixel, converted to the unit the report uses.
        iNBorderWidth = Unit.convertPixelToUnit(1);
        cache.setCanChangeByOthers(false);
    }

    /**
     * Rebuilds the Tabular from scratch, so any one from createTabular is discarded; sizes come
     * from the grid child, so a grid must be present.
     */
    public void afterInit()
    {
        super.afterInit();
        tabular = new Tabular();
        Rows rows = tabular.getRows();
        Columns columns = tabular.getColumns();
        int i = getRowNum();
        int j = getColumNum();
        for(int k = 0; k < i; k++)
            rows.add(new GridRow());

        for(int l = 0; l < j; l++)
            columns.add(new GridColumn());

        // Row objects come from direct children and, recursively, from inside groups, in child
        // order.
        Vector vector = collectRowObjects(this);
        for(int i1 = 0; i1 < vector.size(); i1++)
        {
            Vector vector1 = ((JetRptTableRowObject)vector.elementAt(i1)).getChildren();
            for(int j1 = 0; j1 < vector1.size(); j1++)
            {
                Object obj = vector1.elementAt(j1);
                TabularCell tabularcell = null;
                // Only JetRptTableCell children become tabular cells; any other row child is
                // ignored.
                if(obj instanceof JetRptTableCell)
                {
                    JetRptTableCell jetrpttablecell = (JetRptTableCell)obj;
                    // The TOC property group is stripped from the cell's children before the cell
                    // is registered.
                    removeTocGroups(jetrpttablecell);
                    tabularcell = new TabularCell(jetrpttablecell.getId());
                    // The cell's address is marked in the Tabular before its grid cells are added
                    // and before the cell itself is added.
                    tabular.markAddress(tabularcell.getAddress());
                    Vector vector2 = getGridCells(jetrpttablecell);
                    for(int k1 = 0; k1 < vector2.size(); k1++)
                        tabularcell.addGridCell((GridCell)vector2.elementAt(k1));

                    tabular.addTabularCell(tabularcell);
                }
            }

        }

    }

    // Grid cells covered by the cell's column and row span.
    private Vector getGridCells(JetRptTableCell jetrpttablecell)
    {
        // X and Y give the top-left grid position; colNum and rowNum give the span.
        Vector vector = new Vector();
        int i = jetrpttablecell.getXIndex();
        int j = jetrpttablecell.getYIndex();
        int k = jetrpttablecell.getColNum();
        int l = jetrpttablecell.getRowNum();
        // Column-major order: a cell at x=1, y=2 spanning 2 columns and 3 rows yields (1,2),
        // (1,3), (1,4), (2,2), (2,3), (2,4); a span of 0 in either direction yields an empty list.
        for(int i1 = i; i1 < i + k; i1++)
        {
            for(int j1 = j; j1 < j + l; j1++)
                vector.add(new GridCell(i1, j1));

        }

        return vector;
    }

    /**
     * Descends only through groups, depth-first, so rows inside a group appear where that group
     * sits in the child list; children of row objects are not searched.
     */
    private Vector collectRowObjects(JetRptObject jetrptobject)
    {
        Vector vector = jetrptobject.getChildren();
        Vector vector1 = new Vector();
        Object obj = null;
        for(int i = 0; i < vector.size(); i++)
        {
            JetRptObject jetrptobject1 = (JetRptObject)vector.elementAt(i);
            if(jetrptobject1 instanceof JetRptTableRowObject)
                vector1.add(jetrptobject1);
            else
            if(jetrptobject1 instanceof JetRptTableGroup)
                vector1.addAll(collectRowObjects(jetrptobject1));
        }

        return vector1;
    }

    /**
     * Only the cell's direct children lose their "TOC" property group; deeper descendants keep
     * theirs.
     */
    private void removeTocGroups(JetRptTableCell jetrpttablecell)
    {
        Vector vector = jetrpttablecell.getChildren();
        for(int i = 0; i < vector.size(); i++)
            ((JetObject)vector.elementAt(i)).removePropertyGroup("TOC");

    }

    /**
     * Unlike getSections, the walk does not skip table cells, so fields inside cells are included;
     * Vector.contains compares with equals and keeps only the first occurrence, in visit order.
     */
    public Vector getAllDbField()
    {
        Vector vector = new Vector();
        TreeIterater treeiterater = new TreeIterater(this, false);
        JetObject jetobject = null;
        while((jetobject = (JetObject)treeiterater.next()) != null) 
            if(jetobject instanceof JetRptDBField && !vector.contains(jetobject))
                vector.add(jetobject);
        return vector;
    }

    /**
     * Pre-order: each group is followed by all groups nested in it before its next sibling;
     * children G1 (containing G2) and G3 give G1, G2, G3.
     */
    public Vector getGroupPanels()
    {
        Vector vector = new Vector();
        Vector vector1 = getChildren();
        for(int i = 0; i < vector1.size(); i++)
        {
            Object obj = vector1.elementAt(i);
            if(obj instanceof JetRptTableGroup)
            {
                vector.addElement(obj);
                addNestedGroups((JetRptTableGroup)obj, vector);
            }
        }

        return vector;
    }

    /**
     * Recursion passes through groups only, so a group sitting under a row object or other
     * non-group child is not reached.
     */
    private void addNestedGroups(JetRptTableGroup jetrpttablegroup, Vector vector)
    {
        Vector vector1 = jetrpttablegroup.getChildren();
        for(int i = 0; i < vector1.size(); i++)
        {
            Object obj = vector1.elementAt(i);
            if(obj instanceof JetRptTableGroup)
            {
                vector.addElement(obj);
                addNestedGroups((JetRptTableGroup)obj, vector);
            }
        }

    }

    /**
     * True when any group panel, nested ones included, is secured; the loop scans from the last
     * panel backwards and stops at the first match.
     */
    public boolean isSecurity()
    {
        Vector vector = getGroupPanels();
        int i = vector.size();
        do
        {
            // The index is decremented before use, so it starts at size-1; with no panels it drops
            // from 0 to -1 and the method returns false.
            if(--i < 0)
                return false;
        } while(!((JetRptTableGroup)vector.elementAt(i)).isSecurity());
        return true;
    }

    public String getInstancePrefix()
    {
        return "TableComp";
    }

    /**
     * The first call creates the BorderWidth property; each later call resets its value to one
     * pixel in units.
     */
    public void setEditable()
    {
        super.setEditable();
        if(borderWidth == null)
            borderWidth = new JetRptLineWidth(this, "BorderWidth");
        else
            borderWidth.setUnitValue(Unit.convertPixelToUnit(1));
    }

    /**
     * Indexes of columns whose hide flag is off, in ascending order; with 4 columns and column 1
     * hidden the result is 0, 2, 3.
     */
    public IntVector getShowColumns()
    {
        IntVector intvector = new IntVector();
        JetRptTableGrid jetrpttablegrid = getTableGrid();
        int i = jetrpttablegrid.getColumnNum();
        for(int j = 0; j < i; j++)
            if(!jetrpttablegrid.getColumn(j).hide.get())
                intvector.addElement(j);

        return intvector;
    }

    /**
     * No range check here, unlike getColumWidth; the index goes straight to the grid.
     */
    public JetRptTableColumn getTableColumn(int i)
    {
        return getTableGrid().getColumn(i);
    }

    public JetRptTableRowObject getTableRowObj(int i)
    {
        return getTableGrid().getRowObject(i);
    }

    /**
     * Returns the static map itself, so any change made through it is seen by every table
     * instance.
     */
    public HashMap getIndecialMap()
    {
        return indexMap;
    }

    /**
     * Each property is created first and defaults are applied afterwards, since those setters need
     * the objects to exist.
     */
    private void initProperties()
    {
        horizontal = new JetBoolean(this, "Horizontal");
        cache = new JetBoolean(this, "Cache", true);
        suppressEmpty = new JetBoolean(this, "SuppressEmpty", false);
        blSortBy = new JetBLColumnVector(this, "BLSortBy");
        sortBy = new JetColumnVector(this, "SortBy");
        sortOrder = new JetVector(this, "SortOrder");
        branch = new JetVector(this, "Branch");
        selectType = new JetEnumeration(this, "SelectType", 87);
        selectN = new JetNumber(this, "SelectN", -1);
        selectStartPosition = new JetNumber(this, "SelectStartPosition", 1);
        FreezeField = new JetBoolean(this, "FreezeField", false);
        borderCollapse = new JetBoolean(this, "border-collapse", false);
        vBorderSpacing = new JetUnitNumber(this, "VerticalBorderSpacing");
        hBorderSpacing = new JetUnitNumber(this, "HorizontalBorderSpacing");
        styleFile = new JetString(this, "StyleFile");
        styleInherit = new JetBoolean(this, "StyleInherit", true);
        styleList = new JetVector(this, "StyleList");
        summary = new JetString(this, "Summary");
        // All four side border widths start at 70 units.
        bottomBorderWidth.setUnitValue(70);
        rightBorderWidth.setUnitValue(70);
        topBorderWidth.setUnitValue(70);
        leftBorderWidth.setUnitValue(70);
        anchor.set(true);
        // The selection type is set to 0 after the enumeration is built.
        selectType.set(new Integer(0));
        setBorderSpacing(0, 0);
        // StyleFile and Horizontal, like Cache in init, are marked as not changeable by other
        // objects.
        styleFile.setCanChangeByOthers(false);
        horizontal.setCanChangeByOthers(false);
    }

    /**
     * Property groups are exposed only while the object is editable; otherwise callers get null.
     */
    public HashVector getPropGrpsDesc()
    {
        if(bEditable)
            return propGroups;
        else
            return null;
    }

    /**
     * Array positions used by getBorderSpacing.
     */
    public static final int VBORDERSPACING = 0;
    public static final int HBORDERSPACING = 1;
    public JetBoolean horizontal;
    public JetBoolean cache;
    public JetBoolean suppressEmpty;
    public JetBLColumnVector blSortBy;
    public JetVector sortBy;
    public JetVector sortOrder;
    public JetVector branch;
    public JetEnumeration selectType;
    public JetNumber selectN;
    public JetNumber selectStartPosition;
    public JetBoolean FreezeField;
    public JetBoolean borderCollapse;
    public JetUnitNumber vBorderSpacing;
    public JetUnitNumber hBorderSpacing;
    public JetString styleFile;
    public JetBoolean styleInherit;
    public JetVector styleList;
    private JetString summary;
    /**
     * Null until afterInit or createTabular runs, and again after deleteTabular.
     */
    private Tabular tabular;
    // Property name to property index.
    private static final HashMap indexMap;
    // Property group name to the names of its properties.
    private static final HashVector propGroups;

    /**
     * Indexes follow insertion order from 0 through post-increment: "Cache" is 0,
     * "border-bottom-width" 1, "RTFID" 2, up to "ExternalID" at 85; inserting a name partway down
     * shifts the index of every name after it.
     */
    static 
    {
        int i = 0;
        indexMap = new HashMap(81);
        indexMap.put("Cache", new Integer(i++));
        indexMap.put("border-bottom-width", new Integer(i++));
        indexMap.put("RTFID", new Integer(i++));
        indexMap.put("Suppressed", new Integer(i++));
        indexMap.put("SuppressedIfNoRecords", new Integer(i++));
        indexMap.put("ChildStyle", new Integer(i++));
        indexMap.put("AnchorDispValue", new Integer(i++));
        indexMap.put("padding-top", new Integer(i++));
        indexMap.put("StyleFile", new Integer(i++));
        indexMap.put("UDORenderName", new Integer(i++));
        indexMap.put("ExportToXLS", new Integer(i++));
        indexMap.put("FreezeField", new Integer(i++));
        indexMap.put("padding-bottom", new Integer(i++));
        indexMap.put("HorizontalBorderSpacing", new Integer(i++));
        indexMap.put("LeftLine", new Integer(i++));
        indexMap.put("ExportToCSV", new Integer(i++));
        indexMap.put("border-right-width", new Integer(i++));
        indexMap.put("DisplayName", new Integer(i++));
        indexMap.put("clear", new Integer(i++));
        indexMap.put("margin-right", new Integer(i++));
        indexMap.put("Width", new Integer(i++));
        indexMap.put("Shadow", new Integer(i++));
        indexMap.put("Branch", new Integer(i++));
        indexMap.put("SortOrder", new Integer(i++));
        indexMap.put("Horizontal", new Integer(i++));
        indexMap.put("Invisible", new Integer(i++));
        indexMap.put("BorderColor", new Integer(i++));
        indexMap.put("Background", new Integer(i++));
        indexMap.put("padding-left", new Integer(i++));
        indexMap.put("ObjectIndex", new Integer(i++));
        indexMap.put("TopLine", new Integer(i++));
        indexMap.put("BLSortBy", new Integer(i++));
        indexMap.put("ShadowColor", new Integer(i++));
        indexMap.put("SelectType", new Integer(i++));
        indexMap.put("Y", new Integer(i++));
        indexMap.put("float", new Integer(i++));
        indexMap.put("X", new Integer(i++));
        indexMap.put("Alignment", new Integer(i++));
        indexMap.put("padding-right", new Integer(i++));
        indexMap.put("border-left-color", new Integer(i++));
        indexMap.put("SortBy", new Integer(i++));
        indexMap.put("border-top-color", new Integer(i++));
        indexMap.put("margin-top", new Integer(i++));
        indexMap.put("UDOName", new Integer(i++));
        indexMap.put("z-order", new Integer(i++));
        indexMap.put("BottomLine", new Integer(i++));
        indexMap.put("TOCAnchor", new Integer(i++));
        indexMap.put("refMode", new Integer(i++));
        indexMap.put("margin-left", new Integer(i++));
        indexMap.put("Height", new Integer(i++));
        indexMap.put("BorderWidth", new Integer(i++));
        indexMap.put("margin-bottom", new Integer(i++));
        indexMap.put("SelectN", new Integer(i++));
        indexMap.put("position", new Integer(i++));
        indexMap.put("border-left-width", new Integer(i++));
        indexMap.put("border-bottom-color", new Integer(i++));
        indexMap.put("Name_", new Integer(i++));
        indexMap.put("SelectStartPosition", new Integer(i++));
        indexMap.put("border-top-width", new Integer(i++));
        indexMap.put("ExternalCSSClassValue", new Integer(i++));
        indexMap.put("UDOResultName", new Integer(i++));
        indexMap.put("id", new Integer(i++));
        indexMap.put("Style", new Integer(i++));
        indexMap.put("StyleInherit", new Integer(i++));
        indexMap.put("RightLine", new Integer(i++));
        indexMap.put("RecordLocation", new Integer(i++));
        indexMap.put("WebStyleGroup", new Integer(i++));
        indexMap.put("dataInherit", new Integer(i++));
        indexMap.put("display", new Integer(i++));
        indexMap.put("border-right-color", new Integer(i++));
        indexMap.put("WebStyleName", new Integer(i++));
        indexMap.put("ColumnIndex", new Integer(i++));
        indexMap.put("RunTimeInstName", new Integer(i++));
        indexMap.put("VerticalBorderSpacing", new Integer(i++));
        indexMap.put("border-collapse", new Integer(i++));
        indexMap.put("StyleName", new Integer(i++));
        indexMap.put("dataSet", new Integer(i++));
        indexMap.put("class", new Integer(i++));
        indexMap.put("RowIndex", new Integer(i++));
        indexMap.put("SuppressEmpty", new Integer(i++));
        indexMap.put("ExportToDHTML", new Integer(i++));
        indexMap.put("StyleList", new Integer(i++));
        indexMap.put("Summary", new Integer(i++));
        indexMap.put("Lang", new Integer(i++));
        indexMap.put("ExternalStyle", new Integer(i++));
        indexMap.put("ExternalID", new Integer(i++));
        // Seven groups are filled below: Geometry, Color, CSS, Others, Border, TOC and
        // Accessibility, each listing the property names shown under that heading.
        propGroups = new HashVector(6);
        Object obj = null;
        Vector vector = new Vector(4);
        vector.add("X");
        vector.add("Y");
        vector.add("Width");
        vector.add("Height");
        propGroups.put("Geometry", vector);
        vector = new Vector(1);
        vector.add("Background");
        propGroups.put("Color", vector);
        vector = new Vector(2);
        vector.add("Style");
        vector.add("class");
        propGroups.put("CSS", vector);
        vector = new Vector(14);
        vector.add("position");
        vector.add("ExportToDHTML");
        vector.add("Invisible");
        vector.add("Suppressed");
        vector.add("SuppressedIfNoRecords");
        vector.add("RecordLocation");
        vector.add("ExportToCSV");
        vector.add("ExportToXLS");
        vector.add("Horizontal");
        vector.add("Cache");
        vector.add("SuppressEmpty");
        vector.add("FreezeField");
        propGroups.put("Others", vector);
        vector = new Vector(6);
        vector.add("BorderWidth");
        vector.add("TopLine");
        vector.add("BottomLine");
        vector.add("LeftLine");
        vector.add("RightLine");
        vector.add("BorderColor");
        propGroups.put("Border", vector);
        vector = new Vector(2);
        // "TOC" is the same group name that afterInit strips from the children of table cells.
        vector.add("TOCAnchor");
        vector.add("AnchorDispValue");
        propGroups.put("TOC", vector);
        vector = new Vector(4);
        vector.add("ExternalCSSClassValue");
        vector.add("ExternalID");
        vector.add("ExternalStyle");
        vector.add("Summary");
        propGroups.put("Accessibility", vector);
    }
}
