/*
 * Reduces a text value to a short key and names its group. computeKey keeps length characters from
 * one end and upper-cases them when case is ignored; groupName takes the base class's name for
 * that key and applies the chosen case. A null value gives a null key, whose name the base class
 * gives unchanged.
 */
package jet.formula;

import jet.connect.DbValue;

/**
 * Groups text by length characters taken from its start (intervalType 0) or its end (any other
 * type), ignoring case unless caseSensitive. The group name is written as the key (0), in upper
 * case (1) or in lower case (2), per convertGroupName.
 */
public class SpecFormulaString extends SpecFormulaInfo
{
	private int intervalType;
	private int length = 1;
	private int convertGroupName;
	private boolean caseSensitive;

	public void setIntervalType(int type)
	{
		intervalType = type;
	}

	public void setLength(int length)
	{
		this.length = length;
	}

	public int getLength()
	{
		return length;
	}

	public void setConvertGroupName(int convert)
	{
		convertGroupName = convert;
	}

	public void setCaseSensitive(boolean b)
	{
		caseSensitive = b;
	}

	public void computeKey(DbValue value, DbValue key)
	{
		if (value == null || value.isNull())
		{
			key.setNull();
			return;
		}
		String s = value.toString();
		// n is held between 0 and the text length, so a negative length gives an empty key and a
		// length past the end takes the whole text; e.g. length 3 on "Boston" gives "Bos" from the
		// start or "ton" from the end.
		int n = Math.min(Math.max(length, 0), s.length());
		s = intervalType == 0 ? s.substring(0, n) : s.substring(s.length() - n);
		// Upper-casing lets "abc" and "ABC" share one key when case is ignored.
		key.setValue(caseSensitive ? s : s.toUpperCase());
	}

	public String groupName(DbValue key)
	{
		String name = super.groupName(key);
		if (key == null || key.isNull())
			return name;
		// Any convertGroupName other than 1 or 2 keeps the name as it is.
		return convertGroupName == 1 ? name.toUpperCase() : convertGroupName == 2 ? name.toLowerCase() : name;
	}
}
