/*
 * Pairs a group name, stored as property GroupByName, with a SortOn flag;
 * JetRptColAttr.isSortOnGroup reads these pairs from its group option list. The setters and
 * getters pass straight to the two controls created in the constructor.
 */
package jet.report;

import java.util.HashMap;

import jet.JResource;
import jet.controls.JetBoolean;
import jet.controls.JetString;

public class JetRptColGrpOption extends JetRptObject {
    private JetString groupName;
    private JetBoolean sortOn;

    public JetRptColGrpOption() {
        initProperties();
    }

    public String getPrefix() {
        return JResource.getMessage("ColumnGroupOption");
    }

    public String getInstancePrefix() {
        return "ColumnGroupOption";
    }

    public void setGroupName(String name) {
        groupName.set(name);
    }

    public String getGroupName() {
        return groupName.get();
    }

    public void setSortOn(boolean on) {
        sortOn.set(on);
    }

    public boolean isSortOn() {
        return sortOn.get();
    }

    /**
     * Gives the six property names their positions, from AnchorDispValue at 0 to GroupByName at 5.
     */
    private static final HashMap propIndex = new HashMap(6);
    static {
        int i = 0;
        propIndex.put("AnchorDispValue", new Integer(i++));
        propIndex.put("TOCAnchor", new Integer(i++));
        propIndex.put("StyleName", new Integer(i++));
        propIndex.put("SortOn", new Integer(i++));
        propIndex.put("DisplayName", new Integer(i++));
        propIndex.put("GroupByName", new Integer(i++));
    }

    public HashMap getIndecialMap() {
        return propIndex;
    }

    private void initProperties() {
        groupName = new JetString(this, "GroupByName");
        sortOn = new JetBoolean(this, "SortOn");
    }
}
