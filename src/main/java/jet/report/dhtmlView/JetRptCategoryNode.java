/*
 * Container node for a report category that keeps its name in a string field object bound to the
 * node. A static map gives each field name a fixed index, which getIndecialMap returns.
 */
package jet.report.dhtmlView;

import java.util.HashMap;

import jet.controls.JetString;
import jet.report.JetRptContainer;

public class JetRptCategoryNode extends JetRptContainer
{
    public JetString categoryName;
    
    public JetRptCategoryNode(){
        initFields();
    }

    public JetRptCategoryNode(String categoryName){
        // this() creates categoryName first, so setCategoryName has an object to set.
        this();

        setCategoryName(categoryName);
    }

    public String getCategoryName(){
        return categoryName.get();
    }

    public void setCategoryName(String categoryName){
        this.categoryName.set(categoryName);
    }

    public String getInstancePrefix()
    {
        return "CategoryNode";
    }

    /**
     * One map is shared by all instances. Its five names get indices 0 to 4 in insertion order,
     * from CategoryName at 0 to DisplayName at 4.
     */
    private static final HashMap fieldIndexes = new HashMap(5);
    static {
        int index = 0;
        fieldIndexes.put("CategoryName", new Integer(index++));
        fieldIndexes.put("AnchorDispValue", new Integer(index++));
        fieldIndexes.put("TOCAnchor", new Integer(index++));
        fieldIndexes.put("StyleName", new Integer(index++));
        fieldIndexes.put("DisplayName", new Integer(index++));
    }

    public HashMap getIndecialMap(){
        return fieldIndexes;
    }

    private void initFields(){
        // The third argument is passed along as given. This node's own name field is CategoryName.
        categoryName = new JetString(this, "CategoryName", "category");
    }
}
