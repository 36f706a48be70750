/*
 * Defines a report text box that carries an auto-size flag and an alignment setting, and supplies
 * the static tables an editor uses to look up and group its properties. The constructor sets
 * alignment to 1 and records the object type through the inherited setter. One static map assigns
 * a position to each property name in insertion order, and getIndecialMap returns that shared map.
 * A second static table groups property names under headings such as Geometry and Border.
 * getPropGrpsDesc returns that table only while the inherited bEditable flag is set, and returns
 * null otherwise.
 */
package jet.report;

import java.util.HashMap;
import java.util.Vector;

import jet.controls.JetBoolean;
import jet.controls.JetEnumeration;
import jet.naming.PropertyNameConstant;
import jet.util.HashVector;

public class JetRptTextBox extends JetRptDataContainer {

    /**
     * Boolean property owned by this object. Its display name is fetched from PropertyNameConstant
     * by id, and it starts out false.
     */
    public JetBoolean
        vAutoSize = new JetBoolean(this,
            PropertyNameConstant.getNameByID(1761),
            false);

    /**
     * Enumeration property owned by this object. Whatever value its constructor arguments give it,
     * the constructor below sets it to 1.
     */
    public JetEnumeration
        vAlignment = new JetEnumeration(this,
            PropertyNameConstant.getNameByID(1760),
            6);

    /**
     * @operation 构造方法
     */
    public JetRptTextBox() {
        // Field initializers run right after super() returns, so vAlignment already exists when
        // the next line sets it.
        super();
        vAlignment.set(new Integer(1));
        setObjectType(262181);
    }

    /**
     * @operation 获取对象的前缀名称
     * @return java.lang.String
     */
    public String getInstancePrefix() {
        // Constant prefix that does not depend on any instance state.
        return "TextBox";
    }

    /**
     * @semantics 属性索引名.
     */
    private static final HashMap indexByProperty =
      new HashMap(67);

    static {
        // Each name takes the current index and then the counter advances, so positions follow
        // insertion order: border-bottom-width is 0, Alignment is 28 and ExternalID is 69, making
        // 70 entries in all. Inserting a name in the middle shifts every later position. Repeating
        // a name would overwrite its earlier position while still using up a number. The 67 passed
        // to the HashMap is only its initial capacity, not a limit.
        int index = 0;

        indexByProperty.put("border-bottom-width", new Integer(index++));
        indexByProperty.put("RTFID", new Integer(index++));
        indexByProperty.put("Suppressed", new Integer(index++));
        indexByProperty.put("SuppressedIfNoRecords", new Integer(index++));
        indexByProperty.put("ChildStyle", new Integer(index++));
        indexByProperty.put("AnchorDispValue", new Integer(index++));
        indexByProperty.put("padding-top", new Integer(index++));
        indexByProperty.put("UDORenderName", new Integer(index++));
        indexByProperty.put("ExportToXLS", new Integer(index++));
        indexByProperty.put("padding-bottom", new Integer(index++));
        indexByProperty.put("LeftLine", new Integer(index++));
        indexByProperty.put("ExportToCSV", new Integer(index++));
        indexByProperty.put("border-right-width", new Integer(index++));
        indexByProperty.put("DisplayName", new Integer(index++));
        indexByProperty.put("clear", new Integer(index++));
        indexByProperty.put("margin-right", new Integer(index++));
        indexByProperty.put("Width", new Integer(index++));
        indexByProperty.put("Shadow", new Integer(index++));
        indexByProperty.put("Invisible", new Integer(index++));
        indexByProperty.put("BorderColor", new Integer(index++));
        indexByProperty.put("Background", new Integer(index++));
        indexByProperty.put("padding-left", new Integer(index++));
        indexByProperty.put("ObjectIndex", new Integer(index++));
        indexByProperty.put("TopLine", new Integer(index++));
        indexByProperty.put("ShadowColor", new Integer(index++));
        indexByProperty.put("Y", new Integer(index++));
        indexByProperty.put("float", new Integer(index++));
        indexByProperty.put("X", new Integer(index++));
        indexByProperty.put("Alignment", new Integer(index++));
        indexByProperty.put("padding-right", new Integer(index++));
        indexByProperty.put("border-left-color", new Integer(index++));
        indexByProperty.put("border-top-color", new Integer(index++));
        indexByProperty.put("margin-top", new Integer(index++));
        indexByProperty.put("UDOName", new Integer(index++));
        indexByProperty.put("z-order", new Integer(index++));
        indexByProperty.put("BottomLine", new Integer(index++));
        indexByProperty.put("TOCAnchor", new Integer(index++));
        indexByProperty.put("refMode", new Integer(index++));
        indexByProperty.put("VerticalAutoSize", new Integer(index++));
        indexByProperty.put("margin-left", new Integer(index++));
        indexByProperty.put("Height", new Integer(index++));
        indexByProperty.put("BorderWidth", new Integer(index++));
        indexByProperty.put("margin-bottom", new Integer(index++));
        indexByProperty.put("position", new Integer(index++));
        indexByProperty.put("border-left-width", new Integer(index++));
        indexByProperty.put("border-bottom-color", new Integer(index++));
        indexByProperty.put("Name_", new Integer(index++));
        indexByProperty.put("border-top-width", new Integer(index++));
        indexByProperty.put("ExternalCSSClassValue", new Integer(index++));
        indexByProperty.put("UDOResultName", new Integer(index++));
        indexByProperty.put("VerticalAlignment", new Integer(index++));
        indexByProperty.put("id", new Integer(index++));
        indexByProperty.put("Style", new Integer(index++));
        indexByProperty.put("RightLine", new Integer(index++));
        indexByProperty.put("RecordLocation", new Integer(index++));
		indexByProperty.put("WebStyleGroup",  new Integer(index++));
        indexByProperty.put("dataInherit",  new Integer(index++));
        indexByProperty.put("display",  new Integer(index++));
        indexByProperty.put("border-right-color",  new Integer(index++));
        indexByProperty.put("WebStyleName",  new Integer(index++));
        indexByProperty.put("ColumnIndex",  new Integer(index++));
        indexByProperty.put("RunTimeInstName",  new Integer(index++));
		indexByProperty.put("StyleName",  new Integer(index++));
        indexByProperty.put("dataSet",  new Integer(index++));
        indexByProperty.put("class",  new Integer(index++));
        indexByProperty.put("RowIndex",  new Integer(index++));
        indexByProperty.put("ExportToDHTML",  new Integer(index++));
        indexByProperty.put("Lang",  new Integer(index++));
        indexByProperty.put("ExternalStyle",  new Integer(index++));
        indexByProperty.put("ExternalID",  new Integer(index++));
    }

    /**
     * @semantics 返回属性名到索引的映射.
     * @return java.util.HashMap
     */
    public HashMap getIndecialMap() {
        // Returns the single static map shared by every instance, not a copy, so a caller that
        // modifies it changes the lookup for all text boxes.
        return indexByProperty;
    }

    /**
     * @return jet.util.HashVector
     */
    public HashVector getPropGrpsDesc() {
        // Callers must handle null, because the groups are withheld whenever bEditable is false.
        if (bEditable)
            return propertyGroups;
          else
            return null;
    }

    /**
     * Maps each group name to a Vector of property names. The block below puts seven groups, and
     * every name in them also appears in indexByProperty.
     */
    private static final HashVector propertyGroups = new HashVector(7);

    static {
        // groupName and propNames are reused for every group, so each group needs a fresh Vector
        // before its names are added. Reusing the previous Vector would also change the list
        // already stored under the earlier group name.
        String groupName = "Geometry";
        Vector propNames = new Vector(4);
        propNames.add("X");
        propNames.add("Y");
        propNames.add("Width");
        propNames.add("Height");
        propertyGroups.put(groupName, propNames);
        groupName = "Color";
        propNames = new Vector(1);
        propNames.add("Background");
        propertyGroups.put(groupName, propNames);
        groupName = "CSS";
        propNames = new Vector(3);
        propNames.add("Style");
        propNames.add("class");
        propNames.add("ExternalCSSClassValue");
        propertyGroups.put(groupName, propNames);
        groupName = "Others";
        propNames = new Vector(10);
        propNames.add("position");
        propNames.add("ExportToDHTML");
        propNames.add("Invisible");
        propNames.add("Suppressed");
        propNames.add("SuppressedIfNoRecords");
        propNames.add("RecordLocation");

        propNames.add("ExportToCSV");
        propNames.add("ExportToXLS");
        propNames.add("VerticalAlignment");
        propNames.add("VerticalAutoSize");
        propertyGroups.put(groupName, propNames);
        groupName = "Excel";
        propNames = new Vector(2);
        propNames.add("ColumnIndex");
        propNames.add("RowIndex");
        propertyGroups.put(groupName, propNames);
        groupName = "Border";
        propNames = new Vector(6);
        propNames.add("BorderWidth");
        propNames.add("TopLine");
        propNames.add("BottomLine");
        propNames.add("LeftLine");
        propNames.add("RightLine");
        propNames.add("BorderColor");
        propertyGroups.put(groupName, propNames);
        groupName = "TOC";
        propNames = new Vector(2);
        propNames.add("TOCAnchor");
        propNames.add("AnchorDispValue");
        propertyGroups.put(groupName, propNames);
    }
}
