/*
 * Describes a radio button renderer through property objects that each receive this renderer and a
 * name from PropertyNameConstant. Only the size unit is created in a field initializer; the
 * constructor creates the rest. Several of those properties are public, so other code can reach
 * them directly. Supported event types are a fixed array searched one entry at a time, and
 * getIndecialMap returns a shared static table of property names and positions.
 */
package jet.report.mode.renderer;

import java.util.HashMap;

import jet.controls.JetBoolean;
import jet.controls.JetNumber;
import jet.controls.JetString;
import jet.controls.JetUnitNumber;
import jet.naming.PropertyNameConstant;

public class JetRptRadioBtnRender extends JetRptRenderer
{

    private JetUnitNumber sizeUnit = new JetUnitNumber(this, PropertyNameConstant.getNameByID(1041));
    
    private JetBoolean checkedFlag;
	protected JetString webValue;
	protected JetBoolean valueFromDB;
	
	private JetString  sourceText;
    private JetBoolean disabledFlag;
    private JetNumber sizeNum;
    private JetString langText;
    private JetString tabIndexText;
    private JetString titleText;
    private JetString altText;
	
	public JetBoolean readonly;
	public JetString accesskey;

	
	public JetNumber maxlength;
	public JetString src;

	public JetString usemap;

	public JetNumber size;

	
	public JetRptRadioBtnRender() {
		// sizeUnit already exists from its initializer, so its value can be set to 20 before
		// anything else is built.
		sizeUnit.set(20);
		checkedFlag = new JetBoolean(this, PropertyNameConstant.getNameByID(576));
			// webValue defaults to an empty string and valueFromDB to true; the other properties
			// built here get no explicit default.
			webValue = new JetString(this, PropertyNameConstant.getNameByID(1822), "");
			valueFromDB = new JetBoolean(this, PropertyNameConstant.getNameByID(1753), true);
		sourceText = new JetString(this, PropertyNameConstant.getNameByID(1277));
		disabledFlag = new JetBoolean(this, PropertyNameConstant.getNameByID(636));
		sizeNum = new JetNumber(this, PropertyNameConstant.getNameByID(1640));
		langText = new JetString(this, PropertyNameConstant.getNameByID(1194));
		tabIndexText = new JetString(this, PropertyNameConstant.getNameByID(634));
		titleText = new JetString(this, PropertyNameConstant.getNameByID(1975));
		altText = new JetString(this, PropertyNameConstant.getNameByID(8));
		
		readonly = new JetBoolean(this, PropertyNameConstant.getNameByID(1424));
		accesskey = new JetString(this, PropertyNameConstant.getNameByID(4));

		
		maxlength = new JetNumber(this, PropertyNameConstant.getNameByID(1265));
		// src is a JetString here, while the image renderers use a JetImgProperty for the same
		// name ID.
		src = new JetString(this, PropertyNameConstant.getNameByID(1581));

		usemap = new JetString(this, PropertyNameConstant.getNameByID(1744));

		size = new JetNumber(this, PropertyNameConstant.getNameByID(1557));
	}
	public int getRenderType()
    {
        return 7;
    }
	public static final int[] AVIABLE_EVENTTYPE = new int[]{13, 17, 18, 25, 38, 42, 43, 44, 48, 51, 52, 53, 54};
	public int[] getSupportEventTypes() {
		return AVIABLE_EVENTTYPE;
	}
	/**
	 * Returns true as soon as an entry equals eventType; for example, 13 matches and 16 does not.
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
        return "RenderRadioButton";
    }

	private static final HashMap indexMap = new HashMap(17);
	static
	{
		// Entries are numbered 0 to 16 by i++ in put order, so "TabIndex" is 0 and "WebValue" is
		// 16; reordering lines changes these positions.
		int i = 0;
		indexMap.put("TabIndex", new Integer(i++));
		indexMap.put("Maxlength", new Integer(i++));
		indexMap.put("ValueFromDB", new Integer(i++));
		indexMap.put("Disabled", new Integer(i++));
		indexMap.put("Size", new Integer(i++));
		indexMap.put("Src", new Integer(i++));
		indexMap.put("Lang", new Integer(i++));
		indexMap.put("rTitle", new Integer(i++));
		indexMap.put("ReadOnly", new Integer(i++));
		indexMap.put("Check_Condition", new Integer(i++));
		indexMap.put("IconRadio", new Integer(i++));
		indexMap.put("Name", new Integer(i++));
		indexMap.put("Accesskey", new Integer(i++));
		
		indexMap.put("Alt", new Integer(i++));
		indexMap.put("Usemap", new Integer(i++));
		indexMap.put("Dir", new Integer(i++));
		indexMap.put("WebValue", new Integer(i++));
	}

    public HashMap getIndecialMap()
    {
        return indexMap;
    }

}
