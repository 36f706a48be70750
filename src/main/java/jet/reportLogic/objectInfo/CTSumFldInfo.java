/*
 * Describes one summary field of a crosstab: the field it aggregates, the aggregate function name,
 * a label and a private table of string properties. equals matches on index instance name only,
 * while compare checks field, function and label to report whether a new definition is unrelated,
 * unchanged or changed; a subclass extends that set of codes. setProperties copies a table in and
 * moves a positive DisplayWidth under another key.
 */
package jet.reportLogic.objectInfo;

import java.util.Hashtable;

import jet.naming.PropertyNameConstant;

public class CTSumFldInfo
{
	public String relativeField;
	
	public String aggFunc;
	
	public String label;

	
	public String blColumnName;
	
	public String MDMName;
	
	
	/**
	 * Only key used by equals, and therefore by Vector.remove(Object) lookups on lists of summary
	 * fields.
	 */
	public String indexInstName = "";
	
	private Hashtable properties;
	
	public CTSumFldInfo()
	{
		properties = new Hashtable();
	}

	public CTSumFldInfo(String relativeField, String aggFunc)
	{
		this(relativeField, aggFunc, null);
	}
	
	public CTSumFldInfo(String relativeField, String aggFunc, String label)
	{
		this();
		this.relativeField = relativeField;
		this.aggFunc = aggFunc;
		this.label = label;
	}

	public boolean equals(Object another)
	{
		boolean result = false;
		if(another instanceof CTSumFldInfo)
		{
			CTSumFldInfo other = (CTSumFldInfo)another;
			result = other.indexInstName.equals(indexInstName);
		}
		return result;
	}

	public int compare(CTSumFldInfo newOne)
	{
		// Returns -99 when the relative fields differ ignoring case; otherwise 1 if the function
		// differs ignoring case or the labels differ, else 0. A null label on the argument gives 1
		// even when this label is null too. Example: "Sum" against "SUM" on the same field with
		// equal labels gives 0.
		int result = 0;
		if(newOne.relativeField.equalsIgnoreCase(relativeField)) // new vs. relativeField
		{
			result = 0;
			if(!newOne.aggFunc.equalsIgnoreCase(aggFunc)
				|| newOne.label == null
				|| !newOne.label.equals(label))
				result = 1;
		}
		else
			return -99;
		return result;
		
	}

	/**
	 * Copies only field, function and label; the index instance name keeps its default and the
	 * property table starts empty.
	 */
	public CTSumFldInfo duplicate()
	{
		return new CTSumFldInfo(this.relativeField, this.aggFunc, this.label);
	}

	public String toString()
	{
		String result = "CTSumFldInfo[" + this.aggFunc + ", " + this.relativeField + "," + this.label + "]" ;
		return result ;
	}
	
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
		
		// A DisplayWidth of "80" is stored under the key named by ID 1823 and removed; a value of
		// zero or less stays as DisplayWidth, and a non-numeric one makes Integer.parseInt throw.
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
