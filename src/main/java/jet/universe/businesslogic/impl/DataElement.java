/*
 * Base for leaf data elements such as dimensions and detail infos. It holds a display name, a
 * prompt and a reference mapping name as Jet string properties, and each setter ignores null.
 * isSimilar extends the inherited check with these three values. A static map assigns indexes 0 to
 * 5 to the property names.
 */
package jet.universe.businesslogic.impl;

import java.util.HashMap;

import jet.controls.JetString;
import jet.universe.businesslogic.BLNode;
import jet.universe.businesslogic.DataElementInfo;

public class DataElement extends BLNodeImpl implements DataElementInfo {

	private JetString displayName = new JetString(this, DISPLAYNAME, "");
	private JetString prompt = new JetString(this, PROMPT);
	private JetString refMappingName = new JetString(this, REFMAPPINGNAME, "");
	
	/**
	 * Protected; subclasses set their own element type after this runs.
	 */
	protected DataElement() {
		super();
	}
	
	public void setDisplayName(String newName)
	{
		if(newName != null)
			displayName.set(newName);
	}

	public String getDisplayName()
	{
		return displayName.get();
	}
	
	public void setPrompt(String newName)
	{
		if(newName != null)
			prompt.set(newName);
	}
	public String getPrompt()
	{
		return prompt.get();
	}
	
	public void setRefMappingName(String newName)
	{
		// Trimmed before storing, so " col " is stored as "col".
		if(newName != null)
			refMappingName.set(newName.trim());
	}
	public String getRefMappingName()
	{
		return refMappingName.get();
	}
	
	
	public boolean isSimilar(BLNode one)
	{
	    if (super.isSimilar(one)==false)
	    {
	    	return false;
	    }
		DataElementInfo another = (DataElementInfo)one;
		if (!(getDisplayName().equals(another.getDisplayName())))
		{
			return false;
		}
		if (!(getPrompt().equals(another.getPrompt())))
		{
			return false;
		}
		// Mapping names compare ignoring case, while display name and prompt must match exactly.
		if (!(getRefMappingName().equalsIgnoreCase(another.getRefMappingName())))
		{
			return false;
		}
		return true;
	}
	private static final HashMap indexMap = new HashMap(6);
	static
	{
		indexMap.put("name", new Integer(0));
		indexMap.put("BLElementType", new Integer(1));
		indexMap.put("Description", new Integer(2));
		indexMap.put("DisplayName", new Integer(3));
		indexMap.put("Prompt", new Integer(4));
		indexMap.put("RefMappingName", new Integer(5));
	}
	public HashMap getIndecialMap()
	{
		return indexMap;
	}
}
