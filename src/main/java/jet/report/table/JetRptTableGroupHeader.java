/*
 * Defines a table group header row that adds a repeat flag to the inherited row-object behaviour
 * and supplies two static lookup tables. indexMap gives each property name a fixed integer
 * position, and propGroups sorts a subset of those names into titled groups. Both tables are
 * filled once when the class loads and are shared by every instance. The repeat flag's name, its
 * indexMap key and its entry in the Others group are the same string, so all three must stay in
 * step.
 */
package jet.report.table;

import java.util.HashMap;
import java.util.Vector;

import jet.controls.JetBoolean;
import jet.util.HashVector;

public class JetRptTableGroupHeader extends JetRptTableRowObject
{
    /**
     * Built by initRepeat from this object, the name "repeat" and true. It is public, so other
     * code can read or replace it directly.
     */
    public JetBoolean  repeat ;

    /**
     * initRepeat runs first, so repeat is already non-null when setObjectType and the inherited
     * reset are called.
     */
    public JetRptTableGroupHeader()
    {
        initRepeat();
        setObjectType(16777218);
        super.reset();
    }

    public String getInstancePrefix() {
        return "TableGroupHeader";
    }


    /**
     * Positions follow insertion order, counting from 0: "BranchIdx" is 0, "border-bottom-width"
     * is 1, "repeat" is 64 and "ExternalID" is 77, for 78 names in all. The 75 is only the initial
     * capacity. Inserting a name partway down the list shifts every later index by one.
     */
    private static final HashMap indexMap = new HashMap(75);
    /**
     * Holds six titled groups that refer to properties by name, and every name used in them is
     * also an indexMap key.
     */
    private static final HashVector propGroups = new HashVector(5);
    static
    {
         // sq++ hands out the current value and then advances it, so each put takes the next
         // consecutive index.
         int sq= 0;
         indexMap.put("BranchIdx", new java.lang.Integer(sq++));
         indexMap.put("border-bottom-width", new java.lang.Integer(sq++));
         indexMap.put("RTFID", new java.lang.Integer(sq++));
         indexMap.put("Suppressed", new java.lang.Integer(sq++));
         indexMap.put("SuppressedIfNoRecords", new java.lang.Integer(sq++));
         indexMap.put("ChildStyle", new java.lang.Integer(sq++));
         indexMap.put("AnchorDispValue", new java.lang.Integer(sq++));
         indexMap.put("padding-top", new java.lang.Integer(sq++));
         indexMap.put("UDORenderName", new java.lang.Integer(sq++));
         indexMap.put("ExportToXLS", new java.lang.Integer(sq++));
         indexMap.put("padding-bottom", new java.lang.Integer(sq++));
         indexMap.put("LeftLine", new java.lang.Integer(sq++));
         indexMap.put("ExportToCSV", new java.lang.Integer(sq++));
         indexMap.put("border-right-width", new java.lang.Integer(sq++));
         indexMap.put("DisplayName", new java.lang.Integer(sq++));
         indexMap.put("clear", new java.lang.Integer(sq++));
         indexMap.put("margin-right", new java.lang.Integer(sq++));
         indexMap.put("SuppressBlankSection", new java.lang.Integer(sq++));
         indexMap.put("Width", new java.lang.Integer(sq++));
         indexMap.put("Shadow", new java.lang.Integer(sq++));
         indexMap.put("FillWholePage", new java.lang.Integer(sq++));
         indexMap.put("Invisible", new java.lang.Integer(sq++));
         indexMap.put("BorderColor", new java.lang.Integer(sq++));
         indexMap.put("MergeToNextPanel", new java.lang.Integer(sq++));
         indexMap.put("Background", new java.lang.Integer(sq++));
         indexMap.put("padding-left", new java.lang.Integer(sq++));
         indexMap.put("ObjectIndex", new java.lang.Integer(sq++));
         indexMap.put("Underlay", new java.lang.Integer(sq++));
         indexMap.put("TopLine", new java.lang.Integer(sq++));
         indexMap.put("ShadowColor", new java.lang.Integer(sq++));
         indexMap.put("Y", new java.lang.Integer(sq++));
         indexMap.put("float", new java.lang.Integer(sq++));
         indexMap.put("X", new java.lang.Integer(sq++));
         indexMap.put("Alignment", new java.lang.Integer(sq++));
         indexMap.put("padding-right", new java.lang.Integer(sq++));
         indexMap.put("border-left-color", new java.lang.Integer(sq++));
         indexMap.put("ShowBottomLine", new java.lang.Integer(sq++));
         indexMap.put("border-top-color", new java.lang.Integer(sq++));
         indexMap.put("margin-top", new java.lang.Integer(sq++));
         indexMap.put("UDOName", new java.lang.Integer(sq++));
         indexMap.put("z-order", new java.lang.Integer(sq++));
         indexMap.put("BottomLine", new java.lang.Integer(sq++));
         indexMap.put("TOCAnchor", new java.lang.Integer(sq++));
         indexMap.put("refMode", new java.lang.Integer(sq++));
         indexMap.put("CanCrossPage", new java.lang.Integer(sq++));
         indexMap.put("margin-left", new java.lang.Integer(sq++));
         indexMap.put("Height", new java.lang.Integer(sq++));
         indexMap.put("BorderWidth", new java.lang.Integer(sq++));
         indexMap.put("margin-bottom", new java.lang.Integer(sq++));
         indexMap.put("Label", new java.lang.Integer(sq++));
         indexMap.put("OnNewPage", new java.lang.Integer(sq++));
         indexMap.put("position", new java.lang.Integer(sq++));
         indexMap.put("border-left-width", new java.lang.Integer(sq++));
         indexMap.put("border-bottom-color", new java.lang.Integer(sq++));
         indexMap.put("Name_", new java.lang.Integer(sq++));
         indexMap.put("border-top-width", new java.lang.Integer(sq++));
         indexMap.put("ExternalCSSClassValue", new java.lang.Integer(sq++));
         indexMap.put("UDOResultName", new java.lang.Integer(sq++));
         indexMap.put("id", new java.lang.Integer(sq++));
         indexMap.put("Style", new java.lang.Integer(sq++));
         indexMap.put("RightLine", new java.lang.Integer(sq++));
         indexMap.put("RecordLocation", new java.lang.Integer(sq++));
         indexMap.put("WebStyleGroup", new java.lang.Integer(sq++));
         indexMap.put("dataInherit", new java.lang.Integer(sq++));
         indexMap.put("repeat", new java.lang.Integer(sq++));
         indexMap.put("display", new java.lang.Integer(sq++));
         indexMap.put("border-right-color", new java.lang.Integer(sq++));
         indexMap.put("WebStyleName", new java.lang.Integer(sq++));
         indexMap.put("ColumnIndex", new java.lang.Integer(sq++));
         indexMap.put("RunTimeInstName", new java.lang.Integer(sq++));
         indexMap.put("StyleName", new java.lang.Integer(sq++));
         indexMap.put("dataSet", new java.lang.Integer(sq++));
         indexMap.put("class", new java.lang.Integer(sq++));
         indexMap.put("RowIndex", new java.lang.Integer(sq++));
         indexMap.put("ExportToDHTML", new java.lang.Integer(sq++));
         indexMap.put("Lang", new java.lang.Integer(sq++));
         indexMap.put("ExternalStyle", new java.lang.Integer(sq++));
         indexMap.put("ExternalID", new java.lang.Integer(sq++));
         

         String strGrpTitle = null;
        Vector vTemp = null;


        strGrpTitle = "Geometry";
        vTemp = new Vector(2);
        vTemp.add("Width");
        vTemp.add("Height");
        propGroups.put(strGrpTitle, vTemp);

        strGrpTitle = "Color";
        vTemp = new Vector(1);
        vTemp.add("Background");
        propGroups.put(strGrpTitle, vTemp);

        strGrpTitle = "CSS";
        vTemp = new Vector(2);
        vTemp.add("Style");
        vTemp.add("class");
        propGroups.put(strGrpTitle, vTemp);

        strGrpTitle = "Others";
        // Unlike the table header's list, this group also names FillWholePage and repeat, 11 names
        // in all.
        vTemp = new Vector(11);
        vTemp.add("ExportToDHTML");
        vTemp.add("Invisible");
        vTemp.add("Suppressed");
        vTemp.add("SuppressedIfNoRecords");
        vTemp.add("RecordLocation");
        vTemp.add("ExportToCSV");
        vTemp.add("ExportToXLS");
        vTemp.add("Label");
        vTemp.add("OnNewPage");
        vTemp.add("FillWholePage");
        vTemp.add("repeat");
        propGroups.put(strGrpTitle, vTemp);

        strGrpTitle = "Border";
        vTemp = new Vector(6);
        vTemp.add("BorderWidth");
        vTemp.add("TopLine");
        vTemp.add("BottomLine");
        vTemp.add("LeftLine");
        vTemp.add("RightLine");
        vTemp.add("BorderColor");
        propGroups.put(strGrpTitle, vTemp);

        strGrpTitle = "Accessibility";
        // Lists ExternalCSSClassValue and Lang. ExternalID has an index in indexMap but belongs to
        // no group in this class.
        vTemp = new Vector(2);
        vTemp.add("ExternalCSSClassValue");
        vTemp.add("Lang");
        propGroups.put(strGrpTitle, vTemp);

    }

    /**
     * Returns the shared static map itself, so a change made through it is seen by every instance.
     */
    public HashMap getIndecialMap() {
        return indexMap;
    }

    /**
     * The name "repeat" must match both the indexMap key and the Others entry for this property.
     */
    private void initRepeat()
    {
        repeat = new JetBoolean(this, "repeat",true);
    }

    /**
     * Returns the shared static groups only while bEditable is true, and null otherwise.
     */
    public HashVector getPropGrpsDesc()
    {
        if (bEditable)
            return propGroups;
        else
            return null;
    }

}
