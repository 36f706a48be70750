/*
 * Dimension data element that also contains detail infos, held in its own Vector. Lookup, name
 * checks and removal scan that vector by name, ignoring case. Adding a child sets the child's BL
 * parent to this dimension, and removing one clears it. The Jet container methods expose the same
 * live vector. copy duplicates the properties and each detail info, and isSimilar also compares
 * the detail infos through BLNodeImpl.isSimilar.
 */
package jet.universe.businesslogic.impl;

import java.util.Enumeration;
import java.util.Vector;

import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.universe.businesslogic.Attachable;
import jet.universe.businesslogic.BLDupleNameException;
import jet.universe.businesslogic.BLNode;
import jet.universe.businesslogic.DetailInformation;
import jet.universe.businesslogic.DimensionInfo;
import jet.universe.businesslogic.HierarchyInfo;

public class Dimension extends DataElement implements DimensionInfo, Attachable, JetContainable {
	/**
	 * List of DetailInformation children that all container accessors here read and change.
	 */
	Vector informations = new Vector();

	public Dimension() {
		super();
		this.setElementType(DIMENSION);
	}
	
	/**
	 * Returns a new array on each call.
	 */
	public DetailInformation[] getInformations()
	{
		BLNode[] infos = getBLChildren();
		int len = infos.length;
		DetailInformation[] result = new DetailInformation[len];
		for(int i=0; i<len; i++)
		{
			//TODO   暂不区分文本与数值类型
			result[i] = (DetailInformation)infos[i];
		}
		return result;
	}
	public HierarchyInfo[] getHierarchies()
	{
		//TODO need implement
		return null;
	}
	/**
	 * @see jet.universe.businesslogic.DimensionInfo#getDefaultHierarchy()
	 * Always returns null.
	 */
	public HierarchyInfo getDefaultHierarchy()
	{
		return null;
	}
	
	/**
	 * @see jet.universe.businesslogic.DimensionInfo#copy()
	 */
	public DimensionInfo copy()
	{
		// Each child copy is added through addInfo, so its BL parent is the new dimension.
		Dimension result = new Dimension();
		this.copyProperties(result, this);
		DetailInformation[] children = getInformations();
		for (int i=0; i<children.length; i++)
		{
			DetailInformation duple = children[i].copy();
			try {
				result.addInfo(duple);
			} catch (BLDupleNameException e) {
				// impossible
				e.printStackTrace();
			}
		}
		return result;
	}
	
	
	/**
	 * @see jet.universe.businesslogic.Attachable#addInfo(DetailInformation)
	 */
	public DetailInformation addInfo(DetailInformation newInfo) throws BLDupleNameException {
		// The name check ignores case: adding City when CITY exists throws.
		if (isUsedName(newInfo.getName()))
		{
			throw new BLDupleNameException(newInfo.getName());
		}
		// Appended, so getBLChildren returns children in insertion order.
		informations.add(newInfo);
		newInfo.setBLParent(this);
		return newInfo;
	}
	/**
	 * The child's parent is cleared before it leaves the vector; returns null when no child has
	 * that name.
	 */
	public DetailInformation removeInfoByName(String infoName) {
		DetailInformation info = (DetailInformation)getChildByName(infoName);
		if (info!=null)
		{
			info.setBLParent(null);
			informations.remove(info);
		}
		return info;
	}

	public DetailInformation getInfoByName(String name)
	{
		return (DetailInformation)getChildByName(name);
	}
	
	/**
	 * Copies the vector into a new array; changing the array does not change the children.
	 */
	public BLNode[] getBLChildren()
	{
		int size = informations.size();
		Enumeration enu = informations.elements();
		BLNode[] detailInfos = new BLNode[size];
		int i=0;
		while(enu.hasMoreElements()){
			BLNode e = (BLNode)enu.nextElement();
			detailInfos[i] = e;
			i++;
		}
		return detailInfos;
	}
	public boolean isUsedName(String newName) 
	{
		boolean result = false;
		BLNode node = getChildByName(newName);
		if (node!=null)
		{
			result = true;
		}
		return result;
	}
	
	/**
	 * @see jet.universe.businesslogic.BLContainer#getChildByName(java.lang.String)
	 */
	public BLNode getChildByName(String elementName) {
		BLNode result = null;
		for (BLNode related : (Vector<BLNode>) informations)
		{
			if(related.getName().equalsIgnoreCase(elementName))
			{
				result = related;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Detaches each child, empties the vector, and returns the detached children.
	 */
	public BLNode[] removeChildren() {
		BLNode[] infos = getBLChildren();
		for (int i=0; i<infos.length; i++)
		{
			 infos[i].setBLParent(null);
		}
		informations.clear();
		return infos;
	}
	
	/**
	 * Goes through removeInfoByName so the removed child's BL parent is cleared.
	 */
	public BLNode removeChildByName(String childName)
	{
		return removeInfoByName(childName);
	}

	public JetObject add(JetObject newInfo)
	{
		try {
			// Anything that is not a DetailInfo throws ClassCastException. On a duplicate name the
			// failure is printed, and null is returned because newInfo was not added.
			addInfo((DetailInfo)newInfo);
		} catch (BLDupleNameException e) {
			e.printStackTrace();
			return null;
		}
		return newInfo;
	}
	
	public JetObject remove(JetObject info)
	{
		//FIXME
		return null;
	}
	
	public void broadcast(JetObject info, int op)
	{
		//FIXME
	}
	
	/**
	 * @see jet.controls.JetContainable#getChildren()
	 */
	public Vector getChildren()
	{
		// Returns the live vector, not a copy. Edits made through it skip addInfo's name check and
		// parent setting.
		return informations;
	}
	
	/**
	 * @see jet.controls.JetContainable#clear()
	 */
	public void clear()
	{
		// Unlike removeChildren, this leaves each child's BL parent unchanged.
		informations.clear();
	}
	
	public boolean isSimilar(BLNode one)
	{
	    if (super.isSimilar(one)==false)
	    {
	    	return false;
	    }
	    DimensionInfo another = (DimensionInfo)one;
	    // The detail infos are compared as arrays after the data-element checks.
	    return BLNodeImpl.isSimilar(this.getInformations(), another.getInformations());
	}
	
	public String getInstancePrefix()
	{
		return "Dimension";
	}


}
