/*
 * Builds the design-time property set for a rotator report object that shows text or an image at
 * an angle. The constructor runs initProperties, which creates each typed property bound to this
 * template, gives it a default, files it under a named group and makes "JRotator" a style choice.
 * Two static tables are shared by every instance: one maps each property name to an index and one
 * lists the member names of each group. The getters return those tables themselves, not
 * per-template copies.
 */
package jet.udos;

import java.awt.Color;
import java.util.HashMap;
import java.util.Vector;

import jet.controls.JetBoolean;
import jet.controls.JetColor;
import jet.controls.JetEnumeration;
import jet.controls.JetFont;
import jet.controls.JetImgProperty;
import jet.controls.JetNumber;
import jet.controls.JetProperty;
import jet.controls.JetString;
import jet.controls.JetUnitNumber;
import jet.naming.PropertyNameConstant;
import jet.report.JRObjectTemplate;
import jet.util.HashVector;

public class JRotatorTemplate extends JRObjectTemplate {
    public JetNumber angle;
    public JetString text;
    public JetImgProperty image;
    public JetFont fontFace;
    public JetUnitNumber fontSize;
    public JetBoolean fontItalic;
    public JetBoolean fontBold;
    public JetColor foreColor;
    public JetColor backColor;
    public JetEnumeration HAlignment;
    public JetEnumeration VAlignment;

    public JRotatorTemplate() {
        initProperties();
    }

    /**
     * Java runs this initializer before the constructor body, so the name is already set when
     * initProperties first reads it.
     */
    private String defaultStyleName = "JRotator";

    private void initProperties() {
        angle = new JetNumber(this, "Rotate");
        text = new JetString(this, "DisplayValue");
        image = new JetImgProperty(this, "DisplayImage");
        fontFace = new JetFont(this, "FontFace");
        fontSize = new JetUnitNumber(this, "FontSize");
        fontItalic = new JetBoolean(this, "FontItalic");
        fontBold = new JetBoolean(this, "FontBold");

        foreColor = new JetColor(this, "Foreground");
        // Unlike Foreground, Background is given white in its constructor call and is also set to
        // white a few lines below.
        backColor = new JetColor(this, "Background", Color.white, true);
        // The two alignment names come from PropertyNameConstant by id. The same lookups are used
        // again when the properties are grouped, so the registered names and the grouped names
        // cannot drift apart.
        HAlignment = new JetEnumeration(this, PropertyNameConstant.getNameByID(979), 2);
        VAlignment = new JetEnumeration(this, PropertyNameConstant.getNameByID(1760), 6);

        defaultStyleName = "JRotator";
        // Defaults: angle 0 and the placeholder text "Text", drawn black on white.
        angle.set(0);
        text.set("Text");

        backColor.set(Color.white);
        foreColor.set(Color.black);

        set("Width", 80);
        set("Height", 20);

        // The rotator's own content properties go into Others, matching the Others list in the
        // static group table.
        addPropertyToGroup("Rotate", "Others");
        addPropertyToGroup("DisplayValue", "Others");
        addPropertyToGroup("DisplayImage", "Others");
        addPropertyToGroup("Foreground", "Color");

        // The Font group is registered first, then its four members are added to it.
        addPropertyGroup("Font");
        addPropertyToGroup("FontFace", "Font");
        addPropertyToGroup("FontSize", "Font");
        addPropertyToGroup("FontItalic", "Font");
        addPropertyToGroup("FontBold", "Font");
        // Font defaults are plain 12 Dialog.
        fontFace.set("Dialog");
        fontSize.set(12);
        fontItalic.set(false);
        fontBold.set(false);

        addPropertyGroup("Accessibility");
        // ExternalCSSClassValue is grouped but not created here; it is expected to come from the
        // parent template.
        addPropertyToGroup("ExternalCSSClassValue", "Accessibility");

        // Integer objects are passed here, unlike the plain ints given to the number properties.
        VAlignment.set(new Integer(0));
        HAlignment.set(new Integer(2));
        addPropertyToGroup(PropertyNameConstant.getNameByID(1760), "Others");
        addPropertyToGroup(PropertyNameConstant.getNameByID(979), "Others");

        // style is inherited from the parent template.
        style.setDefault(defaultStyleName);

        // make sure the default style is the first entry of the style list
        if (style.getList() == null) {
            // With no list yet, the default name becomes a one-element list.
            Vector s = new Vector();
            s.add(defaultStyleName);
            style.setList(s);
        } else if (!style.getList().contains(defaultStyleName)) {
            // The name is inserted at index 0 only when it is absent. If it is already in the list
            // at any position, the list is left as it is.
            style.getList().insertElementAt(defaultStyleName, 0);
        }
    }

    /**
     * Sets a number property of this template by name; a missing or non-number property is left
     * alone.
     */
    private void set(String name, int value) {
        // Width and Height have no field in this class, so they are found by name. instanceof is
        // false for null, which makes an unknown name a silent no-op.
        JetProperty p = nameToProperty(name);
        if (p instanceof JetNumber) {
            ((JetNumber) p).set(value);
        }
    }

    /**
     * Same text as the default style name.
     */
    public String getInstancePrefix() {
        return "JRotator";
    }

    // property name -> property index
    private final static HashMap indexMap;
    // property group name -> names of the properties in that group
    private final static HashVector propertyGroups;

    /**
     * Every template gets the same static map, so a change made through this reference is seen by
     * all rotator templates.
     */
    public HashMap getIndecialMap() {
        return indexMap;
    }

    /**
     * Like the index map, this is one shared static table.
     */
    public HashVector getPropGrpsDesc() {
        return propertyGroups;
    }

    static {
        // Forty-six names, each mapped to a distinct index from 0 to 45. Every property named in
        // initProperties or in the group lists below has an entry.
        indexMap = new HashMap(46);
        indexMap.put("HorizontalAlignment", new Integer(0));
        indexMap.put("SuppressedIfNoRecords", new Integer(1));
        indexMap.put("class", new Integer(2));
        indexMap.put("ObjectIndex", new Integer(3));
        indexMap.put("Suppressed", new Integer(4));
        indexMap.put("RTFID", new Integer(5));
        indexMap.put("Style", new Integer(6));
        indexMap.put("Width", new Integer(7));
        indexMap.put("DisplayImage", new Integer(8));
        indexMap.put("Height", new Integer(9));
        indexMap.put("Name_", new Integer(10));
        indexMap.put("ExportToCSV", new Integer(11));
        indexMap.put("float", new Integer(12));
        indexMap.put("refMode", new Integer(13));
        indexMap.put("clear", new Integer(14));
        indexMap.put("ColumnIndex", new Integer(15));
        indexMap.put("DisplayName", new Integer(16));
        indexMap.put("id", new Integer(17));
        indexMap.put("DisplayValue", new Integer(18));
        indexMap.put("Background", new Integer(19));
        indexMap.put("Invisible", new Integer(20));
        indexMap.put("WebStyleName", new Integer(21));
        indexMap.put("VerticalAlignment", new Integer(22));
        indexMap.put("FontBold", new Integer(23));
        indexMap.put("position", new Integer(24));
        indexMap.put("z-order", new Integer(25));
        indexMap.put("FontSize", new Integer(26));
        indexMap.put("UDOResultName", new Integer(27));
        indexMap.put("ExternalCSSClassValue", new Integer(28));
        indexMap.put("FontFace", new Integer(29));
        indexMap.put("AnchorDispValue", new Integer(30));
        indexMap.put("RowIndex", new Integer(31));
        indexMap.put("RecordLocation", new Integer(32));
        indexMap.put("TOCAnchor", new Integer(33));
        indexMap.put("UDORenderName", new Integer(34));
        indexMap.put("FontItalic", new Integer(35));
        indexMap.put("WebStyleGroup", new Integer(36));
        indexMap.put("ExportToDHTML", new Integer(37));
        indexMap.put("ExportToXLS", new Integer(38));
        indexMap.put("Rotate", new Integer(39));
        indexMap.put("UDOName", new Integer(40));
        indexMap.put("Foreground", new Integer(41));
        indexMap.put("Y", new Integer(42));
        indexMap.put("display", new Integer(43));
        indexMap.put("X", new Integer(44));
        indexMap.put("StyleName", new Integer(45));

        // Seven groups are put below. The constructor argument is only an initial size and does
        // not limit how many groups are stored.
        propertyGroups = new HashVector(6);
        // groupItems gets a new Vector before each group, so no two groups share a list.
        Vector groupItems = null;
        String groupName = "Geometry";
        groupItems = new Vector(4);
        groupItems.add("X");
        groupItems.add("Y");
        groupItems.add("Width");
        groupItems.add("Height");
        propertyGroups.put(groupName, groupItems);
        groupName = "Color";
        groupItems = new Vector(2);
        groupItems.add("Background");
        groupItems.add("Foreground");
        propertyGroups.put(groupName, groupItems);
        groupName = "CSS";
        groupItems = new Vector(2);
        groupItems.add("Style");
        groupItems.add("class");
        propertyGroups.put(groupName, groupItems);
        groupName = "Others";
        // Thirteen names: the general export and visibility flags followed by the five
        // rotator-specific properties that initProperties also adds to Others.
        groupItems = new Vector(13);
        groupItems.add("position");
        groupItems.add("ExportToDHTML");
        groupItems.add("Invisible");
        groupItems.add("Suppressed");
        groupItems.add("SuppressedIfNoRecords");
        groupItems.add("RecordLocation");
        groupItems.add("ExportToCSV");
        groupItems.add("ExportToXLS");
        groupItems.add("Rotate");
        groupItems.add("DisplayValue");
        groupItems.add("DisplayImage");
        groupItems.add("VerticalAlignment");
        groupItems.add("HorizontalAlignment");
        propertyGroups.put(groupName, groupItems);
        groupName = "Excel";
        groupItems = new Vector(2);
        groupItems.add("ColumnIndex");
        groupItems.add("RowIndex");
        propertyGroups.put(groupName, groupItems);
        groupName = "Font";
        groupItems = new Vector(4);
        groupItems.add("FontFace");
        groupItems.add("FontSize");
        groupItems.add("FontItalic");
        groupItems.add("FontBold");
        propertyGroups.put(groupName, groupItems);
        groupName = "Accessibility";
        // Accessibility holds only the CSS class value that initProperties adds to this group.
        groupItems = new Vector(1);
        groupItems.add("ExternalCSSClassValue");
        propertyGroups.put(groupName, groupItems);
    }
}
