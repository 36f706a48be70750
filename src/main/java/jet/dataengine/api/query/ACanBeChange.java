/*
 * Gives option objects a change flag that starts true. Setters call checkCanBeChange, which throws
 * DSException 1004 once setCannotBeChange has cleared the flag.
 */
package jet.dataengine.api.query;

import jet.dataengine.api.DSException;

public abstract class ACanBeChange
	implements JCanBeChange
{
	protected boolean canBeChange;

	public boolean canBeChange()
	{
		return canBeChange;
	}

	public void setCannotBeChange()
	{
		canBeChange = false;
	}

	protected void checkCanBeChange()
		throws DSException
	{
		if (!canBeChange)
			throw new DSException(1004);
		else
			return;
	}

	public ACanBeChange()
	{
		canBeChange = true;
	}
}
