/*
 * Doubly linked chain of chart group levels. The parent link is given to the constructor, which
 * sets the child link back on the parent, so levels must be made from the root down. Making a
 * second level with the same parent replaces the parent's child. sortFld and groupInfo can change
 * after construction; the rest stays fixed.
 */
package jet.rptservice.util;

import jet.report.chart.JetChartGroupInfo;
import jet.report.specialFunc.SpecialFunction;

/**
 * One level of a chart's group chain (root, then series, then category). A level made with a
 * parent becomes that parent's child, so the chain is walked from the root through getChild().
 */
public class GroupStructionInfo {

	private String groupFld;
	private JetChartGroupInfo groupInfo;
	private SpecialFunction specialFunction;
	private String keyName;
	private GroupStructionInfo parent;
	private GroupStructionInfo child;
	/** The first sort field of the level's group. */
	private String sortFld;

	public GroupStructionInfo(String groupFld, JetChartGroupInfo groupInfo,
			SpecialFunction specialFunction, String keyName, GroupStructionInfo parent)
	{
		this.groupFld = groupFld;
		this.groupInfo = groupInfo;
		this.specialFunction = specialFunction;
		this.keyName = keyName;
		this.parent = parent;
		// This is the only place child is set, so the last level keeps a null child, which ends a
		// walk through getChild().
		if (parent != null)
			parent.child = this;
	}

	public String getGroupFld()
	{
		return groupFld;
	}

	public JetChartGroupInfo getGroupInfo()
	{
		return groupInfo;
	}

	public void setGroupInfo(JetChartGroupInfo groupInfo)
	{
		this.groupInfo = groupInfo;
	}

	public SpecialFunction getSpecialFunction()
	{
		return specialFunction;
	}

	public String getKeyName()
	{
		return keyName;
	}

	public GroupStructionInfo getParent()
	{
		return parent;
	}

	public GroupStructionInfo getChild()
	{
		return child;
	}

	public String getSortFld()
	{
		return sortFld;
	}

	public void setSortFld(String sortFld)
	{
		this.sortFld = sortFld;
	}
}
