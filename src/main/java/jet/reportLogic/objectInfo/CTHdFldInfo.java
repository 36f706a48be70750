/*
 * Describes one crosstab header field, flagged by isXheader, with a sort order, an optional
 * background color, a title and a private table of string properties. equals compares the instance
 * name only, and compare builds on it to classify a header as new, unchanged or modified.
 * duplicate copies the display fields, and setProperties copies a table in while moving a positive
 * DisplayWidth under another key.
 */
package jet.reportLogic.objectInfo;

import java.awt.Color;
import java.util.Hashtable;

import jet.naming.PropertyNameConstant;

public class CTHdFldInfo
{
	public String fldname;

	
	public int sortOrder = 0;

	public Color bgColor = null;

	
	public boolean isXheader;
	
	public String title = "";
	
	
	public String blColumnName;
	
	public String dimensionName;
	
	/**
	 * Only key used by equals; it starts empty, so two headers whose instance names were never set
	 * are equal whatever their field names.
	 */
	public String cthdfildInstname = "";
	
	private Hashtable properties;
	
	public CTHdFldInfo(String fld, boolean isXheader)
	{
		properties = new Hashtable();
		this.fldname = fld;
		this.isXheader = isXheader;
	}

	public CTHdFldInfo(String fld, boolean isXheader, String title)
	{
		this(fld, isXheader);
		this.title = title;
	}
	
	public CTHdFldInfo(String fld, boolean isXheader, Color bgColor)
	{
		this(fld, isXheader);
		this.bgColor = bgColor;
	}

	public CTHdFldInfo(String fld, boolean isXheader, Color bgColor, int sort)
	{
		this(fld, isXheader, bgColor);
		this.sortOrder = sort;
	}

	public boolean equals(Object another)
	{
		boolean result = false;
		if(another instanceof CTHdFldInfo)
		{
			CTHdFldInfo other = (CTHdFldInfo)another;
			if(other.cthdfildInstname.equals(cthdfildInstname)) 
				result = true;
		}
		return result;
	}

	// -1: new, 0: no change, 1: modified
	public int compare(CTHdFldInfo newOne)
	{
		// Stays -1 unless equals matches on instance name; then sort order, background color and
		// title are checked in that order, and the first difference gives 1. Example: same
		// instance name and sort, both colors null, titles "A" and "B" gives 1; both titles null
		// gives 0.
		int result = -1;
		
		if(this.equals(newOne))
		{
			result = 0;
			if(newOne.sortOrder != sortOrder) result = 1;
			if(result == 0)	
			{
				if(newOne.bgColor != null && bgColor != null)
					result = newOne.bgColor.equals(bgColor)?0:1;
				else if(newOne.bgColor == null && bgColor == null)
					result = 0;
				else
					result = 1;
			}
			if(result == 0)
			{
				if(newOne.title != null && title != null)
					result = newOne.title.equals(title)?0:1;
				else if(newOne.title == null && title == null)
					result = 0;
				else
					result = 1;
			}
		}
		return result;
	}

	public CTHdFldInfo duplicate()
	{
		// The copy keeps the default instance name and an empty property table, and blColumnName
		// and dimensionName stay null, so only field name, isXheader flag, color, sort order and
		// title carry over.
		CTHdFldInfo copy = new CTHdFldInfo(this.fldname, this.isXheader);
		copy.bgColor = this.bgColor;
		copy.sortOrder = this.sortOrder;
		copy.title = this.title;
		return copy;
	}

	public String toString()
	{
		String className = this.getClass().getName();
		String result = className + ",Field:" + fldname + ", Sort:" + sortOrder;
		result += (", isXheader:" + isXheader + ", Color:" + bgColor);
		return result;
	}
	
	/**
	 * Returns a copy, so changes to the result do not reach this object; if the table were null,
	 * the new empty table is installed and returned itself.
	 */
	public Hashtable getProperties()
	{
		Hashtable result = new Hashtable();
		if(properties == null)
		{
			this.properties = result;
		}
		else
		{
			result.putAll(properties);
		}
		return result;
	}
	
	public Object setProperty(String key, String value)
	{
		if(properties == null)
		{
			this.properties = new Hashtable();
		}
		return properties.put(key, value);
	}
	
	public Object getProperty(String key)
	{
		return properties.get(key);
	}
	
	public void setProperties(Hashtable properties)
	{
		// Replaces the table with a copy of the argument; the two setProperty calls below only
		// rewrite values that were already copied.
		this.properties = new Hashtable();
		this.properties.putAll(properties);
		String curKey = PropertyNameConstant.getNameByID(1823);
		Object tmp = null;
		if((tmp = properties.get(curKey)) != null)
		{
			this.setProperty(curKey, (String)tmp);
		}

		curKey = PropertyNameConstant.getNameByID(912);
		if((tmp = properties.get(curKey)) != null)
		{
			this.setProperty(curKey, (String)tmp);
		}
		
		// A DisplayWidth that parses to a positive int moves to the key named by ID 1823 and is
		// removed, so "120" becomes that key's value, while "0" stays as DisplayWidth. A
		// non-numeric value makes Integer.parseInt throw after the copy is done.
		curKey = "DisplayWidth";
		int width = 0;
		if((tmp = properties.get(curKey)) != null)
		{
			width = Integer.parseInt((String)tmp);
		}
		if((tmp = properties.get(curKey)) != null
			&& width > 0)
		{
			this.setProperty(PropertyNameConstant.getNameByID(1823), 
							(String)tmp);
			this.properties.remove(curKey);
		}
	}
}
