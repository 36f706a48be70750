/*
 * Report object carrying a name and a value as two string properties, both created in the
 * constructor; getIndecialMap exposes a shared static table that assigns each of six property
 * names an index from 0 to 5 in insertion order.
 */
package jet.report;

import java.util.HashMap;

import jet.controls.JetString;

public class JetRptPropertyComponent extends JetRptObject {
    public JetRptPropertyComponent() {
        propertyName=new JetString(this,"propertyName");
        propertyValue=new JetString(this,"propertyValue");
    }
    public JetString propertyName;
    public JetString propertyValue;
    public String getInstancePrefix() {
        return "PropertyComponent";
    }
    
    private static final HashMap propertyCodes;
	static{
		int index = 0;
		propertyCodes = new HashMap(6);
		propertyCodes.put("AnchorDispValue", new Integer(index++));
		propertyCodes.put("TOCAnchor", new Integer(index++));
		propertyCodes.put("propertyValue", new Integer(index++));
		propertyCodes.put("propertyName", new Integer(index++));
		propertyCodes.put("StyleName", new Integer(index++));
		propertyCodes.put("DisplayName", new Integer(index++));
	}
	public HashMap getIndecialMap(){
		return propertyCodes;
	}
}
