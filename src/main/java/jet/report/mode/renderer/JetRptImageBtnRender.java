/*
 * Describes an image button renderer as a set of typed property objects, each built with this
 * renderer, a name looked up from PropertyNameConstant and sometimes a default. The class builds
 * on JetRptButtonRender. The constructor creates the enumeration and number properties after the
 * field initializers have run, then sets the three enumerations' current values. getRenderType and
 * getInstancePrefix return fixed identifiers. getIndecialMap exposes a static table that gives
 * each property name a position.
 */
package jet.report.mode.renderer;

import java.util.HashMap;

import jet.controls.JetBoolean;
import jet.controls.JetDoubleNumber;
import jet.controls.JetEnumeration;
import jet.controls.JetImgProperty;
import jet.controls.JetUnitNumber;
import jet.naming.PropertyNameConstant;

public class JetRptImageBtnRender extends JetRptButtonRender
{
    private JetUnitNumber unitWidth = new JetUnitNumber(this, PropertyNameConstant.getNameByID(1069), 0);
	private JetUnitNumber unitMargin = new JetUnitNumber(this, PropertyNameConstant.getNameByID(1068), 0);
	
	private JetBoolean showFlag = new JetBoolean(this, PropertyNameConstant.getNameByID(1307), true);
	private JetBoolean hiddenFlag = new JetBoolean(this, PropertyNameConstant.getNameByID(593), false);
	private JetBoolean disabledFlag = new JetBoolean(this, PropertyNameConstant.getNameByID(813), false);
	private JetImgProperty imageProperty = new JetImgProperty(this, PropertyNameConstant.getNameByID(1581));

	/**
	 * btnType is protected, so subclasses can read or replace it, while every other property here
	 * stays private.
	 */
	protected JetEnumeration btnType;
	private JetEnumeration displayType;
	private JetDoubleNumber ratioValue;
	private JetEnumeration stateType;
	
	public JetRptImageBtnRender() {
		btnType = new JetEnumeration(this, PropertyNameConstant.getNameByID(1070), 50);
		displayType = new JetEnumeration(this, PropertyNameConstant.getNameByID(1489), 86);
		ratioValue = new JetDoubleNumber(this, PropertyNameConstant.getNameByID(1261), -1);
		stateType = new JetEnumeration(this, PropertyNameConstant.getNameByID(1269), 69);
		// These calls need the enumerations built just above, so they must stay below those
		// constructions; the current values become 0 for btnType, 1 for displayType and 2 for
		// stateType.
		btnType.set(new Integer(0));
		displayType.set(new Integer(1));
		stateType.set(new Integer(2));
	}
    
	public int getRenderType()
    {
        return 10;
    }
    
	public String getInstancePrefix()
    {
        return "RenderImageButton";
    }
    
    public HashMap getIndecialMap()
    {
        return indexMap;
    }
    

	/**
	 * One map is shared by every instance, and getIndecialMap hands out this same object, so a
	 * change made through it is seen by all image buttons.
	 */
	private static final HashMap indexMap = new HashMap(25);
	static
	{
		// Positions run from 0 to 24 with no gaps and are written out by hand, so adding a name
		// means choosing an unused number; for example, the name for ID 1581 sits at 10.
		indexMap.put(PropertyNameConstant.getNameByID(1069), new Integer(0));
		
		indexMap.put(PropertyNameConstant.getNameByID(1640), new Integer(1));
		indexMap.put(PropertyNameConstant.getNameByID(1265), new Integer(2));
		indexMap.put(PropertyNameConstant.getNameByID(1261), new Integer(3));
		
		indexMap.put(PropertyNameConstant.getNameByID(1070), new Integer(4));
		indexMap.put(PropertyNameConstant.getNameByID(577), new Integer(5));
		
		indexMap.put(PropertyNameConstant.getNameByID(1753), new Integer(6));
		indexMap.put(PropertyNameConstant.getNameByID(636), new Integer(7));
		indexMap.put(PropertyNameConstant.getNameByID(813), new Integer(8));
		indexMap.put(PropertyNameConstant.getNameByID(1557), new Integer(9));
		
		indexMap.put(PropertyNameConstant.getNameByID(1581), new Integer(10));
		indexMap.put(PropertyNameConstant.getNameByID(1068), new Integer(11));
		indexMap.put(PropertyNameConstant.getNameByID(1194), new Integer(12));
		indexMap.put(PropertyNameConstant.getNameByID(1307), new Integer(13));
		indexMap.put(PropertyNameConstant.getNameByID(593), new Integer(14));
		indexMap.put(PropertyNameConstant.getNameByID(1975), new Integer(15));
		
		indexMap.put(PropertyNameConstant.getNameByID(1424), new Integer(16));
		indexMap.put(PropertyNameConstant.getNameByID(1277), new Integer(17));
		indexMap.put(PropertyNameConstant.getNameByID(4), new Integer(18));
		indexMap.put(PropertyNameConstant.getNameByID(8), new Integer(19));
		
		indexMap.put(PropertyNameConstant.getNameByID(1269), new Integer(20));
		indexMap.put(PropertyNameConstant.getNameByID(1489), new Integer(21));
		indexMap.put(PropertyNameConstant.getNameByID(1744), new Integer(22));
		
		indexMap.put(PropertyNameConstant.getNameByID(634), new Integer(23));
		indexMap.put(PropertyNameConstant.getNameByID(1822), new Integer(24));
	}

}
