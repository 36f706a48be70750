/*
 * Describes zero columns: counts are 0, lookups give null or -1, the descriptor array is empty and
 * there is no groupable.
 */
package jet.rptengine.fakeObj;

import jet.connect.DbColDesc;
import jet.connect.Groupable;
import jet.dataengine.api.dbbuffer.JRecordModel;

/**
 * The model of the records of a report part that has no data: no columns.
 */
public class FakeRecordModel implements JRecordModel
{
	public int countColumns()
	{
		return 0;
	}

	public DbColDesc[] getColDescs()
	{
		// Empty rather than null, so callers iterating the columns need no null check.
		return new DbColDesc[0];
	}

	public DbColDesc getColDesc(int index)
	{
		return null;
	}

	public int indexOfCell(String name)
	{
		return -1;
	}

	public Groupable getGroupable()
	{
		return null;
	}

	public void dump(int level)
	{
	}
}
