/*
 * Defines the range-key step that each kind of group by range provides. A shared group-name step
 * gives the others name for a NULL key.
 */
package jet.formula;

import jet.connect.DbValue;

/**
 * How a group by range computes the group of a value: the key of the range the value falls in
 * and the group name shown for a key. A NULL value goes to the "others" group when keepNullGroup
 * is set, else it keeps a NULL key.
 */
public abstract class SpecFormulaInfo
{
	protected boolean keepNullGroup;
	protected String otherGroupName = "";

	public void setKeepNullGroup(boolean keep)
	{
		keepNullGroup = keep;
	}

	public void setOtherGroupName(String name)
	{
		// A null name is stored as an empty string, so groupName never returns null for a NULL
		// key.
		otherGroupName = name == null ? "" : name;
	}

	/** Sets key, a value of the key's kind, to the key of the range value falls in. */
	public abstract void computeKey(DbValue value, DbValue key);

	/** The group name of a key; the others group name for a NULL key. */
	public String groupName(DbValue key)
	{
		// Keys that are not NULL are named by their toString value.
		return key == null || key.isNull() ? otherGroupName : key.toString();
	}
}
