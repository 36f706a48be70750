/*
 * Holds a report column's attributes: a resource name, the Sort, Filter, Drill and Search
 * switches, and a list of children that accepts only JetRptColGrpOptionList objects.
 * getGroupOptions returns the first such list found, setGroupOptions removes existing ones before
 * adding a new one, and isSortOnGroup asks that list whether sorting is on for a named group. add
 * sets the parent link and remove clears it.
 */
package jet.report;

import java.util.HashMap;
import java.util.Vector;

import jet.JResource;
import jet.controls.JetBoolean;
import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.controls.JetString;
import jet.util.HashVector;

public class JetRptColAttr extends JetRptObject implements JetContainable {
    public JetString resourceName;
    public JetBoolean sort, filter, drill, search;

    /**
     * Holds only group option lists, because add refuses any other type.
     */
    Vector children = new Vector();

    public JetRptColAttr() {
        initProperties();
    }

    public String getPrefix() {
        return JResource.getMessage("ColumnAttribute");
    }

    public String getInstancePrefix() {
        return JResource.getMessage("ColumnAttrIns");
    }

    /**
     * Removes the group option lists it finds, then adds l as the new one.
     */
    public void setGroupOptions(JetRptColGrpOptionList l) {
        int size = children.size();
        for (int i = 0; i < size; i++) {
            JetObject o = (JetObject)children.elementAt(i);
            if (o instanceof JetRptColGrpOptionList)
                remove(o);
        }
        add(l);
    }

    public JetRptColGrpOptionList getGroupOptions() {
        int size = children.size();
        for (int i = 0; i < size; i++) {
            JetObject o = (JetObject)children.elementAt(i);
            if (o instanceof JetRptColGrpOptionList)
                return (JetRptColGrpOptionList)o;
        }
        return null;
    }

    /**
     * Accepts only group option lists and makes this object their parent; any other object is not
     * stored, and null is returned.
     */
    public JetObject add(JetObject o) {
        if (o instanceof JetRptColGrpOptionList) {
            children.add(o);
            o.setParent(this);
            return o;
        } else return null;
    }

    /**
     * Clears the parent only when the object really was a child; otherwise returns null.
     */
    public JetObject remove(JetObject o) {
        if (children.removeElement(o)) {
            o.setParent(null);
            return o;
        } else return null;
    }

    public void broadcast(JetObject o, int type) {  }

    public Vector getChildren() {
        return children;
    }

    /**
     * True only when a group option list exists and one of its options has group name gn with
     * sorting on; with no list or no match the result is false.
     */
    public boolean isSortOnGroup(String gn) {
        JetRptColGrpOptionList og = getGroupOptions();
        if (og != null) {
            Vector vgo = og.getGroupOptions();
            for (int i = 0; i < vgo.size(); i++) {
                JetRptColGrpOption go = (JetRptColGrpOption)vgo.elementAt(i);
                if (go.getGroupName().equals(gn) && go.isSortOn())
                    return true;
            }
            return false;
        } else return false;
    }

    /**
     * Gives attribute names their positions in insertion order, from Sort at 0 to TOCAnchor at 8.
     */
    private static final HashMap attributeIds = new HashMap(9);
    static {
        int i = 0;
        attributeIds.put("Sort", new Integer(i++));
        attributeIds.put("ResourceName", new Integer(i++));
        attributeIds.put("DisplayName", new Integer(i++));
        attributeIds.put("StyleName", new Integer(i++));
        attributeIds.put("Search", new Integer(i++));
        attributeIds.put("Drill", new Integer(i++));
        attributeIds.put("Filter", new Integer(i++));
        attributeIds.put("AnchorDispValue", new Integer(i++));
        attributeIds.put("TOCAnchor", new Integer(i++));
    }

    public HashMap getIndecialMap() {
        return attributeIds;
    }

    /**
     * Sort, Filter, Drill and Search take fixed values only, while DisplayName may be bound to a
     * formula; ResourceName gets edit flag 0.
     */
    private void initProperties() {
        resourceName = new JetString(this, "ResourceName");
        sort = new JetBoolean(this, "Sort");
        filter = new JetBoolean(this, "Filter");
        drill = new JetBoolean(this, "Drill");
        search = new JetBoolean(this, "Search");
        displayName.setCanChangeByOthers(true);
        sort.setCanChangeByOthers(false);
        filter.setCanChangeByOthers(false);
        drill.setCanChangeByOthers(false);
        search.setCanChangeByOthers(false);
        resourceName.setEditFlag(0);
    }


    private static final HashVector attributeGroups = new HashVector(1);
    static {
        String key = null; 
        Vector value = null;
        key = "Attribute";
        value = new Vector(6);
        value.add("ResourceName");
        value.add("DisplayName");
        value.add("Sort");
        value.add("Filter");
        value.add("Drill");
        value.add("Search");
        attributeGroups.put(key, value); 
    }

    /**
     * The single Attribute group is offered only while the object is editable; otherwise the
     * result is null.
     */
    public HashVector getPropGrpsDesc() {
        if (bEditable) {
            return attributeGroups;
        }
        return null;
    }
}
