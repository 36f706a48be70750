/*
 * Container node holding child categories, dimensions, measures and detail infos in one inherited
 * child list. Each typed getter filters that list by element type. The add methods go straight to
 * addChild, so the duplicate-name rules are those of the inherited container. Removing a dimension
 * child also removes that dimension from each hierarchy the owning business logic's hierarchy
 * container reports for its name. A display name is compared in isSimilar. A static map gives
 * property names fixed indexes.
 */
package jet.universe.businesslogic.impl;

import java.util.HashMap;

import jet.controls.JetString;
import jet.universe.businesslogic.BLDupleNameException;
import jet.universe.businesslogic.BLNode;
import jet.universe.businesslogic.CategoryInfo;
import jet.universe.businesslogic.DetailInformation;
import jet.universe.businesslogic.DimensionInfo;
import jet.universe.businesslogic.HierarchyInfo;
import jet.universe.businesslogic.JBusinessLogic;
import jet.universe.businesslogic.MeasureInfo;

public class Category extends BLContainerImpl implements CategoryInfo  {
	/**
	 * Starts as an empty string, so getDisplayName has a value to compare in isSimilar.
	 */
	JetString displayName = new JetString(this, DISPLAYNAME, "");
	
	public Category() {
		super();
		this.setElementType(CATEGORY);
	}
	
	public void setDisplayName(String newName) 
	{
		// A null name is ignored and the previous value is kept.
		if(newName != null)
			displayName.set(newName);
	}

	/**
	 * @see jet.universe.businesslogic.CategoryInfo#getDisplayName()
	 */
	public String getDisplayName()
	{
		return displayName.get();
	}
	
	public DimensionInfo addDimension(DimensionInfo dim) throws BLDupleNameException
	{
		DimensionInfo di = dim;
		this.addChild(di);
		return di;
	}
	
	/**
	 * Scratch array sized to all children, then trimmed to the matches; order follows
	 * getBLChildren. getMeasures, getDetailInfos and getCategories use the same pattern.
	 */
	public DimensionInfo[] getDimensions()
	{
		BLNode[] dimensions = getBLChildren();
		DimensionInfo[] result = new DimensionInfo[dimensions.length];
		int index = 0;
		for(int i=0; i<dimensions.length; i++)
		{
			if(dimensions[i].getElementType()==BLNode.DIMENSION)
				result[index++] =(DimensionInfo)dimensions[i];
		}
		DimensionInfo[] realResult = new DimensionInfo[index];
		System.arraycopy(result, 0, realResult, 0, index);
		return realResult;
	}
	
	public MeasureInfo addMeasure(MeasureInfo measure) throws BLDupleNameException
	{
		addChild(measure);
		return measure;
	}
	
	public MeasureInfo[] getMeasures()
	{
		BLNode[] measures = getBLChildren();
		MeasureInfo[] result = new MeasureInfo[measures.length];
		int index = 0;
		for(int i=0; i<measures.length; i++)
		{
			if(measures[i].getElementType()==BLNode.MEASURE)
				result[index++] = (MeasureInfo)measures[i];
		}
		MeasureInfo[] realResult = new MeasureInfo[index];
		System.arraycopy(result, 0, realResult, 0, index);
		return realResult;
	}
	
	public DetailInformation addDetailInformation(DetailInformation detailInfo) throws BLDupleNameException
	{
		addChild(detailInfo);
		return detailInfo;
	}
	
	public DetailInformation[] getDetailInfos()
	{
		BLNode[] infos = getBLChildren();
		DetailInformation[] result = new DetailInformation[infos.length];
		int index =0;
		for(int i=0; i<infos.length; i++)
		{
			if(infos[i].getElementType()==BLNode.DETAILINFO)
				result[index++] = (DetailInformation)infos[i];
		}
		DetailInformation[] realResult = new DetailInformation[index];
		System.arraycopy(result, 0, realResult, 0, index);
		return realResult;
	}
	
	public CategoryInfo addCategory(CategoryInfo category) throws BLDupleNameException
	{
		addChild(category);
		return category;
	}
	
	public CategoryInfo[] getCategories()
	{
		BLNode[] infos = getBLChildren();
		CategoryInfo[] result = new CategoryInfo[infos.length];
		int index =0;
		for(int i=0; i<infos.length; i++)
		{
			// Only the exact CATEGORY element type is listed.
			if(infos[i].getElementType()==BLNode.CATEGORY)
				result[index++] = (CategoryInfo)infos[i];
		}
		CategoryInfo[] realResult = new CategoryInfo[index];
		System.arraycopy(result, 0, realResult, 0, index);
		return realResult;
	}
	/**
	 * @see jet.universe.businesslogic.impl.BLContainerImpl#removeChildByName(java.lang.String)
	 */
	public BLNode removeChildByName(String childName)
	{
		// Non-dimension removals return right after the base removal.
		BLNode removed = super.removeChildByName(childName);
		if (removed==null)
		{
		    return null;	
		}
		else if (removed.getElementType()!=BLNode.DIMENSION)
		{
			return removed;
		}
		// A category that is not attached under a business logic has no hierarchies to update.
		JBusinessLogic businessLogic = getBusinessLogic();
		if (businessLogic==null)
		{
			return removed;
		}
		// Each hierarchy containing the dimension drops it by the same name that was passed in.
		HierarchyInfo[] hs = businessLogic.getHierarchyContainer().getHierarchies(childName);
		for (int i=0; i<hs.length; i++)
		{
			hs[i].removeDimension(childName);
		}
		return removed;
	}
	
	public boolean isSimilar(BLNode one)
	{ 
	    if (super.isSimilar(one)==false)
	    {
	    	return false;
	    }
	    Category another = (Category)one;
	    // The display name comparison is case-sensitive.
	    if (!getDisplayName().equals(another.getDisplayName()))
	    {
	    	return false;
	    }
	    return true;
	}
	
	public String getInstancePrefix()
	{
		return "Category";
	}
	
	/**
	 * Indexes 0 to 3 for name, element type, description and display name. A single static map is
	 * shared by every Category and handed out as is.
	 */
	private static final HashMap indexMap = new HashMap(4);
	static
	{
		indexMap.put("name", new Integer(0));
		indexMap.put("BLElementType", new Integer(1));
		indexMap.put("Description", new Integer(2));
		indexMap.put("DisplayName", new Integer(3));
	}
	public HashMap getIndecialMap()
	{
		return indexMap;
	}
}
