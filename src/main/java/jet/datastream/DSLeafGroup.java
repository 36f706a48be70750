/*
 * Fixed apart from its parent: index, level and value are set at construction, and the tree is
 * linked afterwards through setParent. A group's parent is therefore null until that call.
 */
package jet.datastream;

import jet.connect.DbValue;

/**
 * One group of a result's group tree as its readers see it: its level (model), its group value,
 * its parent group (null at the top), and the index it was given.
 */
public class DSLeafGroup
{
	private int index;
	private DSGroupModel model;
	private DbValue value;
	private DSLeafGroup parent;

	public DSLeafGroup(int index, DSGroupModel model, DbValue value)
	{
		this.index = index;
		this.model = model;
		this.value = value;
	}

	public int getIndex()
	{
		return index;
	}

	public DSGroupModel getModel()
	{
		return model;
	}

	public DbValue getValue()
	{
		return value;
	}

	public DSLeafGroup getParent()
	{
		return parent;
	}

	public void setParent(DSLeafGroup parent)
	{
		this.parent = parent;
	}
}
