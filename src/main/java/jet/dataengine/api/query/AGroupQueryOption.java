/*
 * Adds grouping settings on top of the base query options: whether to count total records, and a
 * list of group listeners. copy carries these along with the base settings, and dump logs them
 * after the base fields.
 */
package jet.dataengine.api.query;

import java.util.Vector;

import jet.dataengine.listener.JGroupListener;
import jet.dataengine.util.DSLog;

public abstract class AGroupQueryOption extends AQueryOption
{
	private boolean needCountTotalRecord;
	private Vector groupListeners;

	public AGroupQueryOption()
	{
		needCountTotalRecord = false;
		groupListeners = new Vector();
	}

	public void setNeedCountTotalRecord(boolean needCountTotalRecord)
	{
		this.needCountTotalRecord = needCountTotalRecord;
	}

	public boolean getNeedCountTotalRecord()
	{
		return needCountTotalRecord;
	}

	public void addGroupListener(JGroupListener listener)
	{
		groupListeners.add(listener);
	}

	public void removeGroupListener(JGroupListener listener)
	{
		groupListeners.remove(listener);
	}

	public JGroupListener[] getGroupListeners()
	{
		// With no listeners registered this returns null, not an empty array, so callers must
		// check for null.
		if (groupListeners.size() == 0)
			return null;
		JGroupListener listener[] = new JGroupListener[groupListeners.size()];
		for (int i = 0; i < groupListeners.size(); i++)
			listener[i] = (JGroupListener) groupListeners.elementAt(i);

		return listener;
	}

	public void copy(AGroupQueryOption option)
	{
		super.copy(option);
		option.needCountTotalRecord = needCountTotalRecord;
		// The Vector itself is shared rather than copied, so a listener added to either option
		// afterwards shows up in both.
		option.groupListeners = groupListeners;
	}

	public void dump()
	{
		if (DSLog.isAdhoc() && log.isDebugEnabled())
		{
			super.dump();
			log.debug((new StringBuffer("needCountTotalRecord: ")).append(needCountTotalRecord).toString());
		}
	}
}
