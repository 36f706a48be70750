/*
 * Defines a report field that extends JetRptCTHdTextField, starts with an empty sNText, owns a
 * numeric Index property, and drops its text each time it is made editable. Two static tables are
 * shared by every instance: a map from 119 property names to the sequence numbers 0 to 118, and a
 * table of eight named groups of property names, which is handed out only while the field is
 * editable. Construction runs the parent constructor, then builds the index, then sets the field
 * defaults. setEditable also lets the parent act before it clears the text.
 */
package jet.report;

import java.util.HashMap;
import java.util.Vector;

import jet.JResource;
import jet.controls.JetNumber;
import jet.util.HashVector;

public class JetRptCTHdLabelField extends JetRptCTHdTextField {
    /**
     * Public and created once per instance by initIndex. Callers may reassign it, and toString
     * prints whatever it holds at that moment.
     */
    public JetNumber index;
    /**
     * The order is parent constructor, then index creation, then defaults. The assignments to
     * sNText and iSuppAggEdFlag come after super(), so they replace any values the parent
     * constructor set for these fields.
     */
    public JetRptCTHdLabelField() {
        super();
        initIndex();
        // An empty string, not null, so code that reads sNText gets a usable String from the
        // start.
        this.sNText = "";
        this.iSuppAggEdFlag = 1;
    }
    @Override
  public void setEditable() {
        super.setEditable();
        clearText();
    }
    /**
     * A fixed key that does not depend on locale, in contrast to getPrefix below.
     */
    public String getInstancePrefix() {
        return "CTLabelField";
    }
    /**
     * Looks up the same key that getInstancePrefix returns in the message resources, so the result
     * is the display form of that prefix and depends on the resource bundle in use.
     */
    public String getPrefix() {
        return JResource.getMessage("CTLabelField");
    }
    /**
     * Builds a debug string with the geometry, depth and index. With x=10, y=20, width=80 and
     * height=16 it begins "\n***********(x=10,y=20,w=80,h=16," and then continues on a new line
     * with the depth and index part.
     */
    public String toString() {

        StringBuffer tmp = new StringBuffer();
        tmp.append("\n***********");
        tmp.append("(x=" + x);
        tmp.append(",y=" + y);
        tmp.append(",w=" + width);
        tmp.append(",h=" + height);
        tmp.append(",\n***********");
        tmp.append("depth=" + depth);
        // String concatenation prints the index through its own toString, or prints "null" if the
        // public field has been set to null.
        tmp.append(",index=" + index);
        tmp.append(" )");
        return tmp.toString();
    }
    /** Maps each property name to its sequential index. */
    private static final HashMap propertyIndexes = new HashMap(107);
    static {
    		// The post-increment hands out the current value and then moves on. The first key gets
    		// 0, the second gets 1, and so on, so each number reflects the key's position in this
    		// block. The counter is local and is thrown away once the block ends.
    		int additionPropertyCount =0;

            // Gets index 0, LinkURLTargetFrame gets 1 and Scope gets 2. Inserting a key in the
            // middle of this list would move every key below it up by one.
            propertyIndexes.put("SuppressAggreate", new Integer(additionPropertyCount++));
            propertyIndexes.put("LinkURLTargetFrame", new Integer(additionPropertyCount++));
            propertyIndexes.put("Scope", new Integer(additionPropertyCount++));
            propertyIndexes.put("DetailJoin", new Integer(additionPropertyCount++));
            propertyIndexes.put("QualifyName", new Integer(additionPropertyCount++));
            propertyIndexes.put("RTFID", new Integer(additionPropertyCount++));
            propertyIndexes.put("Suppressed", new Integer(additionPropertyCount++));
            propertyIndexes.put("EnableHyperlinkOnPDF", new Integer(additionPropertyCount++));
            propertyIndexes.put("SuppressedIfNoRecords", new Integer(additionPropertyCount++));
            propertyIndexes.put("AnchorDispValue", new Integer(additionPropertyCount++));
            propertyIndexes.put("padding-top", new Integer(additionPropertyCount++));
            propertyIndexes.put("EnableHyperlinkOnExcel", new Integer(additionPropertyCount++));
            propertyIndexes.put("UDORenderName", new Integer(additionPropertyCount++));
            propertyIndexes.put("DetailCols", new Integer(additionPropertyCount++));
            propertyIndexes.put("ExportToXLS", new Integer(additionPropertyCount++));
            propertyIndexes.put("Sortable", new Integer(additionPropertyCount++));
            propertyIndexes.put("BLMasterJoin", new Integer(additionPropertyCount++));
            propertyIndexes.put("DetailReport", new Integer(additionPropertyCount++));
            propertyIndexes.put("TransWhileToHtml", new Integer(additionPropertyCount++));
            propertyIndexes.put("BLDetailJoin", new Integer(additionPropertyCount++));
            propertyIndexes.put("padding-bottom", new Integer(additionPropertyCount++));
            propertyIndexes.put("LeftLine", new Integer(additionPropertyCount++));
            propertyIndexes.put("ExportToCSV", new Integer(additionPropertyCount++));
            propertyIndexes.put("DisplayName", new Integer(additionPropertyCount++));
            propertyIndexes.put("clear", new Integer(additionPropertyCount++));
            propertyIndexes.put("BLMasterCols", new Integer(additionPropertyCount++));
            propertyIndexes.put("Width", new Integer(additionPropertyCount++));
            propertyIndexes.put("PatternStyle", new Integer(additionPropertyCount++));
            propertyIndexes.put("BLDetailCols", new Integer(additionPropertyCount++));
            propertyIndexes.put("Shadow", new Integer(additionPropertyCount++));
            propertyIndexes.put("ParaInDetail", new Integer(additionPropertyCount++));
            propertyIndexes.put("FilterOptions", new Integer(additionPropertyCount++));
            propertyIndexes.put("Depth", new Integer(additionPropertyCount++));
            propertyIndexes.put("Bold", new Integer(additionPropertyCount++));
            propertyIndexes.put("Format", new Integer(additionPropertyCount++));
            // This key has the same name that initIndex gives the JetNumber, which links the index
            // property to this table.
            propertyIndexes.put("Index", new Integer(additionPropertyCount++));
            propertyIndexes.put("Invisible", new Integer(additionPropertyCount++));
            propertyIndexes.put("HorizontalAlignment", new Integer(additionPropertyCount++));
            propertyIndexes.put("BorderColor", new Integer(additionPropertyCount++));
            propertyIndexes.put("PopUpNewWindow", new Integer(additionPropertyCount++));
            propertyIndexes.put("SameEncode", new Integer(additionPropertyCount++));
            propertyIndexes.put("Background", new Integer(additionPropertyCount++));
            propertyIndexes.put("FontSize", new Integer(additionPropertyCount++));
            propertyIndexes.put("Operators", new Integer(additionPropertyCount++));
            propertyIndexes.put("DetailTargetComponent", new Integer(additionPropertyCount++));
            propertyIndexes.put("padding-left", new Integer(additionPropertyCount++));
            propertyIndexes.put("ObjectIndex", new Integer(additionPropertyCount++));
            propertyIndexes.put("PatternColor", new Integer(additionPropertyCount++));
            propertyIndexes.put("Y_by", new Integer(additionPropertyCount++));
            propertyIndexes.put("FontFace", new Integer(additionPropertyCount++));
            propertyIndexes.put("WordWrap", new Integer(additionPropertyCount++));
            propertyIndexes.put("TopLine", new Integer(additionPropertyCount++));
            propertyIndexes.put("ShadowColor", new Integer(additionPropertyCount++));
            propertyIndexes.put("Y", new Integer(additionPropertyCount++));
            propertyIndexes.put("float", new Integer(additionPropertyCount++));
            propertyIndexes.put("Link", new Integer(additionPropertyCount++));
            propertyIndexes.put("X", new Integer(additionPropertyCount++));
            propertyIndexes.put("Alignment", new Integer(additionPropertyCount++));
            propertyIndexes.put("EnableHyperlinkOnHTML", new Integer(additionPropertyCount++));
            propertyIndexes.put("padding-right", new Integer(additionPropertyCount++));
            propertyIndexes.put("UDOName", new Integer(additionPropertyCount++));
            propertyIndexes.put("z-order", new Integer(additionPropertyCount++));
            propertyIndexes.put("BottomLine", new Integer(additionPropertyCount++));
            propertyIndexes.put("TOCAnchor", new Integer(additionPropertyCount++));
            propertyIndexes.put("refMode", new Integer(additionPropertyCount++));
            propertyIndexes.put("Height", new Integer(additionPropertyCount++));
            propertyIndexes.put("BorderWidth", new Integer(additionPropertyCount++));
            propertyIndexes.put("StrikeOut", new Integer(additionPropertyCount++));
            propertyIndexes.put("X_by", new Integer(additionPropertyCount++));
            propertyIndexes.put("GotoDetail", new Integer(additionPropertyCount++));
            propertyIndexes.put("Width_by", new Integer(additionPropertyCount++));
            propertyIndexes.put("Logics", new Integer(additionPropertyCount++));
            propertyIndexes.put("TransferStyle", new Integer(additionPropertyCount++));
            propertyIndexes.put("position", new Integer(additionPropertyCount++));
            propertyIndexes.put("Text", new Integer(additionPropertyCount++));
            propertyIndexes.put("AutoFit", new Integer(additionPropertyCount++));
            propertyIndexes.put("Name_", new Integer(additionPropertyCount++));
            propertyIndexes.put("ExternalCSSClassValue", new Integer(additionPropertyCount++));
            propertyIndexes.put("UDOResultName", new Integer(additionPropertyCount++));
            propertyIndexes.put("VerticalAlignment", new Integer(additionPropertyCount++));
            propertyIndexes.put("Italic", new Integer(additionPropertyCount++));
            propertyIndexes.put("id", new Integer(additionPropertyCount++));
            propertyIndexes.put("Underline", new Integer(additionPropertyCount++));
            propertyIndexes.put("Style", new Integer(additionPropertyCount++));
            propertyIndexes.put("JoinOP", new Integer(additionPropertyCount++));
            propertyIndexes.put("LinkCatalog", new Integer(additionPropertyCount++));
            propertyIndexes.put("ParaValueInMaster", new Integer(additionPropertyCount++));
            propertyIndexes.put("Bind", new Integer(additionPropertyCount++));
            propertyIndexes.put("MasterJoin", new Integer(additionPropertyCount++));
            propertyIndexes.put("Filterable", new Integer(additionPropertyCount++));
            propertyIndexes.put("RightLine", new Integer(additionPropertyCount++));
            propertyIndexes.put("Foreground", new Integer(additionPropertyCount++));
            propertyIndexes.put("RecordLocation", new Integer(additionPropertyCount++));
            propertyIndexes.put("WebStyleGroup", new Integer(additionPropertyCount++));
            propertyIndexes.put("display", new Integer(additionPropertyCount++));
            propertyIndexes.put("MaxWidth", new Integer(additionPropertyCount++));
            propertyIndexes.put("WebStyleName", new Integer(additionPropertyCount++));
            propertyIndexes.put("ColumnIndex", new Integer(additionPropertyCount++));
            propertyIndexes.put("Height_by", new Integer(additionPropertyCount++));
            propertyIndexes.put("LinkTargetComponent", new Integer(additionPropertyCount++));
            propertyIndexes.put("IsXHeader", new Integer(additionPropertyCount++));
            propertyIndexes.put("MasterCols", new Integer(additionPropertyCount++));
            propertyIndexes.put("BindColumn", new Integer(additionPropertyCount++));
            propertyIndexes.put("StyleName", new Integer(additionPropertyCount++));
            propertyIndexes.put("class", new Integer(additionPropertyCount++));
            propertyIndexes.put("RowIndex", new Integer(additionPropertyCount++));
            propertyIndexes.put("ExportToDHTML", new Integer(additionPropertyCount++));
            propertyIndexes.put("Abbr", new Integer(additionPropertyCount++));
            propertyIndexes.put("Headers", new Integer(additionPropertyCount++));
            propertyIndexes.put("Axis", new Integer(additionPropertyCount++));
            propertyIndexes.put("HrefLang", new Integer(additionPropertyCount++));
            propertyIndexes.put("Lang", new Integer(additionPropertyCount++));
            propertyIndexes.put("ExternalStyle", new Integer(additionPropertyCount++));
            propertyIndexes.put("ExternalAccessKey", new Integer(additionPropertyCount++));
            propertyIndexes.put("ExternalDir", new Integer(additionPropertyCount++));
            propertyIndexes.put("ExternalTabIndex", new Integer(additionPropertyCount++));
            propertyIndexes.put("LongDesc", new Integer(additionPropertyCount++));
            propertyIndexes.put("ExternalTitle", new Integer(additionPropertyCount++));
            // The last key gets index 118. Keys added after this line take new numbers and leave
            // all existing ones unchanged. If a key were put twice, the map would keep only its
            // later number and the earlier number would go unused.
            propertyIndexes.put("ExternalID", new Integer(additionPropertyCount++));
    }
    /**
     * Returns the shared static map itself, not a copy. Any change a caller makes to it is seen by
     * every instance of this class.
     */
    public HashMap getIndecialMap() {
        return propertyIndexes;
    }


    /**
     * Names the number "Index" and passes this field as the owner. The edit flag is set to 0 right
     * after the number is built, before any caller can see it.
     */
    private void initIndex() {
        index = new JetNumber(this, "Index");
        index.setEditFlag(0);
    }
    /**
     * The cast gives the null argument the type String, which selects the set overload that takes
     * a String parameter.
     */
    private void clearText() {
        text.set((String) null);
    }
    /**
     * This declaration sits above the static block that fills it, as Java requires. The block
     * reads the field by its simple name, and placing the block above the declaration would be an
     * illegal forward reference.
     */
    private static final HashVector propertyGroups = new HashVector(7);
    /**
     * Returns null whenever bEditable is false, so callers must check for null before reading
     * groups. When the field is editable they get the shared static table, and changes made
     * through it affect all instances.
     */
    public HashVector getPropGrpsDesc() {
        if (bEditable) {
            return propertyGroups;
        }
        return null;
    }
    static {
        // Each group label is a local constant used only as the key for its put call. A single
        // Vector variable is reused for every group in this block.
        final String PG_Label = "TextFormat";
        // The initial capacity equals the twelve names added below, so the Vector does not need to
        // grow while it is filled.
        Vector vL = new Vector(12);
        vL.add("Text");
        vL.add("FontFace");
        vL.add("FontSize");
        vL.add("Bold");
        vL.add("Italic");
        vL.add("StrikeOut");
        vL.add("Underline");
        vL.add("MaxWidth");
        vL.add("WordWrap");       
        vL.add("TransWhileToHtml");
        vL.add("VerticalAlignment");
        vL.add("HorizontalAlignment");
        // The put stores this Vector object. When vL is later pointed at a new Vector for the next
        // group, the one already stored here is left as it is.
        propertyGroups.put(PG_Label, vL);

        final String PG_Color = "Color";
        vL = new Vector(2);
        vL.add("Background");
        vL.add("Foreground");
        propertyGroups.put(PG_Color, vL);

        final String PG_CSS = "CSS";
        vL = new Vector(3);
        vL.add("Style");
        vL.add("id");
        vL.add("class");
        propertyGroups.put(PG_CSS, vL);

        final String PG_Padding = "Padding";
        vL = new Vector(4);
        vL.add("padding-top");
        vL.add("padding-bottom");
        vL.add("padding-left");
        vL.add("padding-right");
        propertyGroups.put(PG_Padding, vL);

        // Line widths, the four edge lines, the shadow, and their colours form one group of eight
        // names.
        final String PG_Border = "Border";
        vL = new Vector(8);
        vL.add("BorderWidth");
        vL.add("TopLine");
        vL.add("BottomLine");
        vL.add("LeftLine");
        vL.add("RightLine");
        vL.add("Shadow");
        vL.add("BorderColor");
        vL.add("ShadowColor");
        propertyGroups.put(PG_Border, vL);

        final String PG_Pattern = "Pattern";
        vL = new Vector(2);
        vL.add("PatternColor");
        vL.add("PatternStyle");
        propertyGroups.put(PG_Pattern, vL);

        // The capacity of 17 matches the seventeen names added, covering export, visibility, link,
        // hyperlink, transfer, navigation, filter and sort settings.
        final String PG_Others = "Others";
        vL = new Vector(17);
        vL.add("ExportToDHTML");
        vL.add("Invisible");
        vL.add("Suppressed");
        vL.add("SuppressedIfNoRecords");
        vL.add("RecordLocation");
        vL.add("ExportToCSV");
        vL.add("ExportToXLS");
        vL.add("Link");
        vL.add("EnableHyperlinkOnPDF");
        vL.add("EnableHyperlinkOnExcel");
        vL.add("EnableHyperlinkOnHTML");
        vL.add("TransferStyle");
        vL.add("GotoDetail");
        vL.add("FilterOptions");
        vL.add("Sortable");
        vL.add("Filterable");
        vL.add("BindColumn");
        propertyGroups.put(PG_Others, vL);

        // Fourteen names, matching the capacity. Each name listed in any group in this block also
        // appears as a key in propertyIndexes, including Scope below, which holds index 2 there.
        final String PG_Accessibility = "Accessibility";
        vL = new Vector(14);
        vL.add("ExternalCSSClassValue");
        vL.add("ExternalID");
        vL.add("ExternalStyle");
        vL.add("ExternalAccessKey");
        vL.add("ExternalDir");
        vL.add("ExternalTabIndex");
        vL.add("ExternalTitle");
        vL.add("LongDesc");
        vL.add("Lang");
        vL.add("HrefLang");
        vL.add("Abbr");
        vL.add("Axis");
        vL.add("Headers");
        vL.add("Scope");
        propertyGroups.put(PG_Accessibility, vL);
    }
}
