/*
 * Report node that holds a column-name string and a cube flag as field objects bound to this node,
 * and gives each field name a fixed index through a static map. Both constructors create the field
 * objects in initFields before any setter can reach them.
 */
package jet.report.dhtmlView;

import java.util.HashMap;

import jet.controls.JetBoolean;
import jet.controls.JetString;
import jet.report.JetRptObject;

public class JetRptBLNameNode extends JetRptObject
{
    /**
     * Both fields are null until initFields runs, so the getter and setter depend on a constructor
     * having called it.
     */
    public JetString blColumnName;
    public JetBoolean cubeFlag;
    
    public JetRptBLNameNode(){
        initFields();
    }
    
    public JetRptBLNameNode(String BLColumnName){
        // this() has to come first because it creates blColumnName, which setBLColumnName
        // dereferences.
        this();
        
        setBLColumnName(BLColumnName);
    }
    
    public String getBLColumnName(){
        return blColumnName.get();
    }
    
    public void setBLColumnName(String BLColumnName){
        this.blColumnName.set(BLColumnName);
    }
    
    public String getInstancePrefix()
    {
        return "BLNameNode";
    }
    
    /**
     * Static, so every node shares one map. The capacity of 6 matches the six names put into it.
     */
    private static final HashMap fieldIndexes = new HashMap(6);
    static {
        int index = 0;
        // Indices follow insertion order: BLColumnName is 0, AnchorDispValue 1, CubeFlag 2,
        // TOCAnchor 3, StyleName 4 and DisplayName 5.
        fieldIndexes.put("BLColumnName", new Integer(index++));
        fieldIndexes.put("AnchorDispValue", new Integer(index++));
        fieldIndexes.put("CubeFlag", new Integer(index++));
        fieldIndexes.put("TOCAnchor", new Integer(index++));
        fieldIndexes.put("StyleName", new Integer(index++));
        fieldIndexes.put("DisplayName", new Integer(index++));
    }
    
    /**
     * Returns the shared static map itself, so a change made through it reaches every instance.
     */
    public HashMap getIndecialMap(){
        return fieldIndexes;
    }
    
    private void initFields(){
        blColumnName = new JetString(this, "BLColumnName");
        cubeFlag = new JetBoolean(this, "CubeFlag");        
    }
}
