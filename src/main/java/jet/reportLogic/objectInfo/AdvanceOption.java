/*
 * Holds selection settings as plain mutable fields: a select type that starts as "ALL", a count
 * that starts at -1, a start position that starts at 1, an optional parameter name for the count,
 * a name for the other entries and a keep flag. Each getter and setter reads or writes one field
 * unchanged, and clone returns a field-by-field copy.
 */
package jet.reportLogic.objectInfo;

public class AdvanceOption implements Cloneable
{
	private String selectType = "ALL";

	private String parameterNameForSelectN;

	private int selectN = -1;

	private int selectStartPosition = 1;

	private String otherName = "";
	
	private boolean keepOthers;

	
	public String getOtherName()
	{
		return otherName;
	}
	
	public void setOtherName(String otherName)
	{
		this.otherName = otherName;
	}

	public String getParameterNameForSelectN()
	{
		return parameterNameForSelectN;
	}

	public void setParameterNameForSelectN(String parameterNameForSelectN)
	{
		this.parameterNameForSelectN = parameterNameForSelectN;
	}

	public int getSelectN()
	{
		return selectN;
	}

	public void setSelectN(int selectN)
	{
		this.selectN = selectN;
	}

	public int getSelectStartPosition()
	{
		return selectStartPosition;
	}

	public void setSelectStartPosition(int selectStartPosition)
	{
		this.selectStartPosition = selectStartPosition;
	}

	public String getSelectType()
	{
		return selectType;
	}

	public void setSelectType(String selectType)
	{
		this.selectType = selectType;
	}

	public boolean isKeepOthers() {
		return keepOthers;
	}

	public void setKeepOthers(boolean keepOthers) {
		this.keepOthers = keepOthers;
	}

	/**
	 * Object.clone copies all six fields; because the class implements Cloneable the catch is not
	 * expected to run, and if it did the method would return null.
	 */
	public Object clone()
	{
		Object res = null;
		try
		{
			res = super.clone();
		}
		catch(CloneNotSupportedException e)
		{
			e.printStackTrace();
		}
		return res;
	}
}
