/*
 * Adds cube settings to the base query options: a value change flag and flags for pushing filter,
 * order and grouping down. All four default to false. A shared defaultOption is built once and
 * frozen. copy returns a fresh, changeable instance carrying the base and cube fields.
 */
package jet.dataengine.api.query;

import jet.dataengine.api.DSException;
import jet.dataengine.util.DSLog;

public class CubeQueryOption extends AQueryOption
{
	private static String logTag = "CubeQueryOption";
	public static final boolean Default_ValueChange = false;
	public static final boolean Default_Pushdown_Filter = false;
	public static final boolean Default_Pushdown_Order = false;
	public static final boolean Default_Pushdown_Group = false;
	/**
	 * The static block at the end sets defaultOption's change flag to false, so any setter called
	 * on it throws DSException.
	 */
	public static final CubeQueryOption defaultOption;
	private boolean valueChange;
	private boolean pushdownFilter;
	private boolean pushdownOrder;
	private boolean pushdownGroup;

	public CubeQueryOption()
	{
		valueChange = false;
		pushdownFilter = false;
		pushdownOrder = false;
		pushdownGroup = false;
	}

	public boolean isValueChange()
	{
		return valueChange;
	}

	public void setValueChange(boolean valueChange)
		throws DSException
	{
		super.checkCanBeChange();
		this.valueChange = valueChange;
	}

	public boolean isPushdownFilter()
	{
		return pushdownFilter;
	}

	public void setPushdownFilter(boolean pushdownFilter)
		throws DSException
	{
		super.checkCanBeChange();
		this.pushdownFilter = pushdownFilter;
	}

	public boolean isPushdownOrder()
	{
		return pushdownOrder;
	}

	public void setPushdownOrder(boolean pushdownOrder)
		throws DSException
	{
		super.checkCanBeChange();
		this.pushdownOrder = pushdownOrder;
	}

	public boolean isPushdownGroup()
	{
		return pushdownGroup;
	}

	public void setPushdownGroup(boolean pushdownGroup)
		throws DSException
	{
		super.checkCanBeChange();
		this.pushdownGroup = pushdownGroup;
	}

	public CubeQueryOption copy()
		throws DSException
	{
		// The new instance is built through the constructor, so it stays changeable even when
		// copied from the frozen defaultOption.
		CubeQueryOption option = new CubeQueryOption();
		super.copy(option);
		option.valueChange = valueChange;
		option.pushdownFilter = pushdownFilter;
		option.pushdownOrder = pushdownOrder;
		option.pushdownGroup = pushdownGroup;
		return option;
	}

	public void dump()
	{
		if (DSLog.isAdhoc() && log.isDebugEnabled())
		{
			// The indent is applied twice and undone twice, which nests the base fields logged by
			// super.dump under the heading. The deIndent calls must match the indent calls to keep
			// later log lines aligned.
			log.indent(logTag);
			log.debug("Cube query options: ");
			log.indent(logTag);
			super.dump();
			log.debug((new StringBuffer("valueChange: ")).append(valueChange).toString());
			log.debug((new StringBuffer("pushdownFilter: ")).append(pushdownFilter).toString());
			log.debug((new StringBuffer("pushdownOrder: ")).append(pushdownOrder).toString());
			log.debug((new StringBuffer("pushdownGroup: ")).append(pushdownGroup).toString());
			log.deIndent(logTag);
			log.debug("End Cube query options: ");
			log.deIndent(logTag);
		}
	}

	static 
	{
		defaultOption = new CubeQueryOption();
		// The flag is cleared directly rather than through setCannotBeChange; both end with the
		// same frozen state.
		defaultOption.canBeChange = false;
	}
}
