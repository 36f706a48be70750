/*
 * Represents a table's detail row. On top of JetRptTableRowObject it adds two numbers,
 * currentBlockIndex and itemsPerBlock, and a BindingBackgroundColor vector. The constructor
 * creates these properties, sets the object type and then runs the superclass reset. Static tables
 * give this class its own name-to-index numbering and five editor groups, and getPropGrpsDesc
 * exposes the groups only while the object is editable.
 */
package jet.report.table;

import java.util.HashMap;
import java.util.Vector;

import jet.controls.JetNumber;
import jet.controls.JetVector;
import jet.util.HashVector;

public class JetRptTableDetail extends JetRptTableRowObject {

    /**
     * super.reset() is named explicitly, so the JetRptTableRowObject implementation runs even if a
     * subclass overrides reset. It runs after initProperties has assigned the three fields.
     */
    public JetRptTableDetail() {
        initProperties();
        setObjectType(16777217);
        super.reset();
    }

    public String getInstancePrefix() {
        return "TableDetail";
    }

    /**
     * Indexes are numbered per class. Indexes 1 to 10 name the same properties as in the cell's
     * map (border-bottom-width 1, Suppressed 3). From 11 on they diverge: itemsPerBlock takes 11
     * here, so LeftLine is 12 here but 11 in JetRptTableCell. An index only means something
     * together with the map it came from.
     */
    private static final HashMap propertyIndexes = new HashMap(77);

    private static final HashVector propGroups;

    static {
        // p numbers the entries in insertion order from 0, with BranchIdx at 0. Adding or moving a
        // line renumbers everything after it, and a repeated name would overwrite its earlier
        // index.
        int p = 0;

        /* property indexes */
        propertyIndexes.put("BranchIdx", new Integer(p++));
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
        propertyIndexes.put("itemsPerBlock", new Integer(p++));
        propertyIndexes.put("LeftLine", new Integer(p++));
        propertyIndexes.put("ExportToCSV", new Integer(p++));
        propertyIndexes.put("BindingBackgroundColor", new Integer(p++));
        propertyIndexes.put("border-right-width", new Integer(p++));
        propertyIndexes.put("DisplayName", new Integer(p++));
        propertyIndexes.put("clear", new Integer(p++));
        propertyIndexes.put("margin-right", new Integer(p++));
        propertyIndexes.put("SuppressBlankSection", new Integer(p++));
        propertyIndexes.put("Width", new Integer(p++));
        propertyIndexes.put("Shadow", new Integer(p++));
        propertyIndexes.put("FillWholePage", new Integer(p++));
        propertyIndexes.put("currentBlockIndex", new Integer(p++));
        propertyIndexes.put("Invisible", new Integer(p++));
        propertyIndexes.put("BorderColor", new Integer(p++));
        propertyIndexes.put("MergeToNextPanel", new Integer(p++));
        propertyIndexes.put("Background", new Integer(p++));
        propertyIndexes.put("padding-left", new Integer(p++));
        propertyIndexes.put("ObjectIndex", new Integer(p++));
        propertyIndexes.put("Underlay", new Integer(p++));
        propertyIndexes.put("TopLine", new Integer(p++));
        propertyIndexes.put("ShadowColor", new Integer(p++));
        propertyIndexes.put("Y", new Integer(p++));
        propertyIndexes.put("float", new Integer(p++));
        propertyIndexes.put("X", new Integer(p++));
        propertyIndexes.put("Alignment", new Integer(p++));
        propertyIndexes.put("padding-right", new Integer(p++));
        propertyIndexes.put("border-left-color", new Integer(p++));
        propertyIndexes.put("ShowBottomLine", new Integer(p++));
        propertyIndexes.put("border-top-color", new Integer(p++));
        propertyIndexes.put("margin-top", new Integer(p++));
        propertyIndexes.put("UDOName", new Integer(p++));
        propertyIndexes.put("z-order", new Integer(p++));
        propertyIndexes.put("BottomLine", new Integer(p++));
        propertyIndexes.put("TOCAnchor", new Integer(p++));
        propertyIndexes.put("refMode", new Integer(p++));
        propertyIndexes.put("CanCrossPage", new Integer(p++));
        propertyIndexes.put("margin-left", new Integer(p++));
        propertyIndexes.put("Height", new Integer(p++));
        propertyIndexes.put("BorderWidth", new Integer(p++));
        propertyIndexes.put("margin-bottom", new Integer(p++));
        propertyIndexes.put("Label", new Integer(p++));
        propertyIndexes.put("OnNewPage", new Integer(p++));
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
        propertyIndexes.put("Lang", new Integer(p++));
        propertyIndexes.put("ExternalStyle", new Integer(p++));
        propertyIndexes.put("ExternalID", new Integer(p++));

        /* property groups */
        propGroups = new HashVector(5);
        // Five groups, with none for Excel or Accessibility. Unlike the cell,
        // ExternalCSSClassValue belongs to the CSS group here.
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
        pList = new Vector(3);
        pList.add("Style");
        pList.add("class");
        pList.add("ExternalCSSClassValue");
        propGroups.put(pGroup, pList);

        // Others also carries Suppressed, Label, OnNewPage, FillWholePage and the two block
        // numbers. Names such as BranchIdx and BindingBackgroundColor have an index but appear in
        // no group.
        pGroup = "Others";
        pList = new Vector(12);
        pList.add("ExportToDHTML");
        pList.add("Invisible");
        pList.add("Suppressed");
        pList.add("SuppressedIfNoRecords");
        pList.add("RecordLocation");
        pList.add("ExportToCSV");
        pList.add("ExportToXLS");
        pList.add("Label");
        pList.add("OnNewPage");
        pList.add("FillWholePage");
        pList.add("currentBlockIndex");
        pList.add("itemsPerBlock");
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
    }

    public HashMap getIndecialMap() {
        return propertyIndexes;
    }

    /**
     * currentBlockIndex is created with 0 and itemsPerBlock with -1 as the third constructor
     * argument. BindingBackgroundColor is held as a JetVector. Each name given here matches a key
     * in propertyIndexes.
     */
    private void initProperties() {
        currentBlockIndex = new JetNumber(this, "currentBlockIndex", 0);
        itemsPerBlock = new JetNumber(this, "itemsPerBlock", -1);
        bindingBackgroundColor = new JetVector(this, "BindingBackgroundColor");
    }

    /**
     * Returns null unless bEditable is set.
     */
    public HashVector getPropGrpsDesc() {
        if (bEditable)
            return propGroups;
        else
            return null;
    }

    /**
     * Created with 0 by initProperties and listed in the Others group.
     */
    public JetNumber currentBlockIndex;

    /**
     * Created with -1 by initProperties and listed in the Others group.
     */
    public JetNumber itemsPerBlock;

    /**
     * Indexed under BindingBackgroundColor but not shown in any editor group.
     */
    public JetVector bindingBackgroundColor;
}
