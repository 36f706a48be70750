/*
 * Detail-information leaf. It reports whether its BL parent is a dimension or a measure, and both
 * checks return false when it has no parent. copy builds a fresh DetailInfo and fills it through
 * copyProperties.
 */
package jet.universe.businesslogic.impl;

import jet.universe.businesslogic.BLContainer;
import jet.universe.businesslogic.DetailInformation;

public class DetailInfo extends DataElement implements DetailInformation {

	public DetailInfo()
	{
	    super();
		this.setElementType(DETAILINFO);
	}

	public boolean isDimInformation()
	{
		boolean result = false;
		BLContainer container = getBLParent();
		if (container!=null)
		{
			result = (container.getElementType()==DIMENSION);
		}
		return result;
	}
	
	public boolean isMeaInformation()
	{
		boolean result = false;
		BLContainer container = getBLParent();
		if (container!=null)
		{
			result = (container.getElementType()==MEASURE);
		}
		return result;
	}
	
	public DetailInformation copy()
	{
		DetailInfo result = new DetailInfo();
		this.copyProperties(result, this);
		return result;
	}

	public String getInstancePrefix()
	{
		return "DetailInfo";
	}
}
