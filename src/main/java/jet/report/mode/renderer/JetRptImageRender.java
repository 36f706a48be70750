/*
 * Defines the properties of an image renderer and which event types it accepts. Some property
 * objects are created in field initializers and the rest in the constructor, which also sets the
 * current state and display values. Event support is a fixed array checked by a linear search.
 * getIndecialMap returns a static table that numbers the property names in the order they are
 * inserted.
 */
package jet.report.mode.renderer;

import java.util.HashMap;

import jet.controls.JetBoolean;
import jet.controls.JetDoubleNumber;
import jet.controls.JetEnumeration;
import jet.controls.JetImgProperty;
import jet.controls.JetNumber;
import jet.controls.JetString;
import jet.controls.JetUnitNumber;
import jet.naming.PropertyNameConstant;

public class JetRptImageRender extends JetRptRenderer {
	private JetUnitNumber unitMargin = new JetUnitNumber(this, PropertyNameConstant.getNameByID(1068), 0);
	private JetUnitNumber unitWidth = new JetUnitNumber(this, PropertyNameConstant.getNameByID(1069), 0);
	private JetString altText = new JetString(this, PropertyNameConstant.getNameByID(8), "");

	private JetBoolean showFlag = new JetBoolean(this, PropertyNameConstant.getNameByID(1307), true);
	private JetBoolean enabledFlag = new JetBoolean(this, PropertyNameConstant.getNameByID(593), true);
	private JetBoolean disabledFlag = new JetBoolean(this, PropertyNameConstant.getNameByID(813), false);
	private JetString sourceText;
	private JetImgProperty imageProperty;
	private JetString tagText;
	private JetEnumeration stateType = new JetEnumeration(this, PropertyNameConstant.getNameByID(1269), 69);
	private JetEnumeration displayType;
	private JetDoubleNumber ratioValue;
	private JetNumber rotationValue;
	private JetString titleText;
	
	public JetRptImageRender() {
		sourceText = new JetString(this, PropertyNameConstant.getNameByID(1277), "");
		imageProperty = new JetImgProperty(this, PropertyNameConstant.getNameByID(1581));
		tagText = new JetString(this, PropertyNameConstant.getNameByID(2003), "");
		displayType = new JetEnumeration(this, PropertyNameConstant.getNameByID(1489), 86);
		ratioValue = new JetDoubleNumber(this, PropertyNameConstant.getNameByID(1261), -1);
		// Unlike the other properties, rotation gets a literal name rather than a
		// PropertyNameConstant lookup, and it starts at 0.
		rotationValue = new JetNumber(this, "Rotation", 0);
		// The title is the only string property here that is built without a default value.
		titleText = new JetString(this, PropertyNameConstant.getNameByID(1975));
		// stateType was created in its field initializer, so it already exists when the
		// constructor body runs; its value becomes 2 and displayType's becomes 1.
		stateType.set(new Integer(2));
		displayType.set(new Integer(1));
	}
    
	public int getRenderType() {
		return 3;
	}
	/**
	 * The array is public and static, so every instance and any outside caller share the same
	 * contents.
	 */
	public static final int[] AVIABLE_EVENTTYPE = new int[]{13, 17, 18, 25, 38, 42, 43, 44, 48, 51, 52, 53, 54};
	public int[] getSupportEventTypes() {
		return AVIABLE_EVENTTYPE;
	}
	/**
	 * Returns true at the first entry equal to eventType and false only after scanning all of
	 * them; for example, 38 gives true while 16 gives false.
	 */
	public boolean isSupportEventType(int eventType) {
		int iSize = AVIABLE_EVENTTYPE.length;
		for(int i = 0; i < iSize; i ++) {
			if(AVIABLE_EVENTTYPE[i] == eventType)
				return true;
		}
		return false;
	}
    public String getInstancePrefix()
    {
        return "RenderImage";
    }

	private static final HashMap indexMap = new HashMap(13);
	static
	{
		// Positions come from i++, so each entry's index is its place among the put calls, from 0
		// for ID 1277 to 13 for ID 1975. Inserting or moving a line renumbers every entry after
		// it.
		int i = 0;
		indexMap.put(PropertyNameConstant.getNameByID(1277), new Integer(i++));
		indexMap.put(PropertyNameConstant.getNameByID(1489), new Integer(i++));
		indexMap.put(PropertyNameConstant.getNameByID(813), new Integer(i++));
		indexMap.put(PropertyNameConstant.getNameByID(1269), new Integer(i++));
		indexMap.put(PropertyNameConstant.getNameByID(1261), new Integer(i++));
		indexMap.put(PropertyNameConstant.getNameByID(8), new Integer(i++));
		indexMap.put(PropertyNameConstant.getNameByID(2003), new Integer(i++));
		indexMap.put(PropertyNameConstant.getNameByID(1069), new Integer(i++));
		indexMap.put(PropertyNameConstant.getNameByID(1581), new Integer(i++));
		indexMap.put(PropertyNameConstant.getNameByID(1068), new Integer(i++));
		indexMap.put(PropertyNameConstant.getNameByID(1465), new Integer(i++));
		indexMap.put(PropertyNameConstant.getNameByID(593), new Integer(i++));
		indexMap.put(PropertyNameConstant.getNameByID(1307), new Integer(i++));
		indexMap.put(PropertyNameConstant.getNameByID(1975), new Integer(i++));
	}

    public HashMap getIndecialMap()
    {
        return indexMap;
    }
}
