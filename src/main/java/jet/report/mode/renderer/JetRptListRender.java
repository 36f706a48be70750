/*
 * Declares the property set of a list renderer, the event types it accepts and a table from names
 * to positions. Most properties are field initializers with no default. The constructor creates
 * the web value, the database flag, the selected values and the runtime selection flag, giving
 * three of them defaults. Event checks use a linear search over a fixed array.
 */
package jet.report.mode.renderer;

import java.util.HashMap;

import jet.controls.JetBoolean;
import jet.controls.JetNumber;
import jet.controls.JetString;
import jet.controls.JetVector;
import jet.naming.PropertyNameConstant;

public class JetRptListRender extends JetRptRenderer
{
	protected JetString webValue;
	protected JetBoolean valueFromDB;
	//use runtime selected
	protected JetBoolean useRuntimeSelected;
	/**
	 * sizeValue starts at 2, unlike sizeNum below, which is created with no default.
	 */
	private JetNumber sizeValue = new JetNumber(this, PropertyNameConstant.getNameByID(1557), 2);
	private JetVector selectedValues;

	private JetString sourceText = new JetString(this, PropertyNameConstant.getNameByID(1277));
	private JetNumber sizeNum = new JetNumber(this, PropertyNameConstant.getNameByID(1640));
	private JetString langText = new JetString(this, PropertyNameConstant.getNameByID(1194));
	private JetString dirText = new JetString(this, PropertyNameConstant.getNameByID(1500));
	private JetBoolean multipleFlag = new JetBoolean(this, PropertyNameConstant.getNameByID(1276));
	private JetBoolean disabledFlag = new JetBoolean(this, PropertyNameConstant.getNameByID(636));
	private JetString titleText = new JetString(this, PropertyNameConstant.getNameByID(1975));
	private JetString tabIndexText = new JetString(this, PropertyNameConstant.getNameByID(634));
	
	public JetRptListRender() {
		webValue = new JetString(this, PropertyNameConstant.getNameByID(1822), "");
		valueFromDB = new JetBoolean(this, PropertyNameConstant.getNameByID(1753), true);
		selectedValues = new JetVector(this, PropertyNameConstant.getNameByID(1502));
		// Runtime selection starts off, while valueFromDB starts on.
		useRuntimeSelected = new JetBoolean(this, PropertyNameConstant.getNameByID(1742), false);
	}
   
	public int getRenderType()
    {
        return 8;
    }
	/**
	 * Compared with the image and radio renderers' arrays, this one also lists 16.
	 */
	public static final int[] AVIABLE_EVENTTYPE = new int[]{13, 16, 17, 18, 25, 38, 42, 43, 44, 48, 51, 52, 53, 54};
	public int[] getSupportEventTypes() {
		return AVIABLE_EVENTTYPE;
	}
	/**
	 * Returns true at the first match and false after checking every entry, so 16 is accepted
	 * here.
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
        return "RenderList";
    }
	

	private static final HashMap indexMap = new HashMap(13);
	static
	{
		// Keys here are literal strings, not PropertyNameConstant lookups; i++ numbers them 0 to
		// 12 in put order, so "Selected" is 5 and "ValueFromDB" is 12.
		int i = 0;
		indexMap.put("WebValue", new Integer(i++));
		indexMap.put("Multiple", new Integer(i++));
		indexMap.put("Name", new Integer(i++));
		indexMap.put("TabIndex", new Integer(i++));
		indexMap.put("rTitle", new Integer(i++));
		indexMap.put("Selected", new Integer(i++));
		indexMap.put("Disabled", new Integer(i++));
		indexMap.put("SelectedValues", new Integer(i++));
		indexMap.put("Size", new Integer(i++));
		indexMap.put("Dir", new Integer(i++));
		indexMap.put("Lang", new Integer(i++));
		indexMap.put("UseRuntimeSelected", new Integer(i++));
		indexMap.put("ValueFromDB", new Integer(i++));
	}

    public HashMap getIndecialMap()
    {
        return indexMap;
    }
}
