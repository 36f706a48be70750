/*
 * Container node for a DHTML view that keeps its name in a string field object. A static map
 * assigns each field name a fixed index, which getIndecialMap returns.
 */
package jet.report.dhtmlView;

import java.util.HashMap;

import jet.controls.JetString;
import jet.report.JetRptContainer;

public class JetRptDHTMLView extends JetRptContainer
{
    /**
     * Created by a field initializer, so it exists before any code in a constructor runs. That
     * lets the getter and setter work with no explicit constructor.
     */
    public JetString dhtmlViewName = new JetString(this, "DHTMLViewName", "DHTMLView");
    
    private static final HashMap fieldIndexes = new HashMap(5);
    static {
        // Indices follow insertion order: DHTMLViewName is 0, and AnchorDispValue, TOCAnchor,
        // StyleName and DisplayName follow as 1 to 4.
        int index = 0;
        fieldIndexes.put("DHTMLViewName", new Integer(index++));
        fieldIndexes.put("AnchorDispValue", new Integer(index++));
        fieldIndexes.put("TOCAnchor", new Integer(index++));
        fieldIndexes.put("StyleName", new Integer(index++));
        fieldIndexes.put("DisplayName", new Integer(index++));
    }
    
    public String getDhtmlViewName(){
        return dhtmlViewName.get();
    }
    
    public void setDhtmlViewName(String dhtmlViewName){
        this.dhtmlViewName.set(dhtmlViewName);
    }
    
    
    public String getInstancePrefix()
    {
        return "DHTMLView";
    }
    
    /**
     * Hands out the shared static map, not a copy.
     */
    public HashMap getIndecialMap(){
        return fieldIndexes;
    }
}
