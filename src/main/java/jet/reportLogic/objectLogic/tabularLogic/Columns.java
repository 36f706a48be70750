/*
 * Keeps grid columns in insertion order; get takes a zero-based position and throws for any index
 * outside 0 to size() - 1.
 */
package jet.reportLogic.objectLogic.tabularLogic;

import java.util.Vector;

/**
 * The grid columns of a tabular, left to right.
 */
public class Columns
{

	private Vector columns = new Vector();

	public void add(GridColumn column)
	{
		columns.add(column);
	}

	public GridColumn get(int index)
	{
		return (GridColumn)columns.elementAt(index);
	}

	public int size()
	{
		return columns.size();
	}
}
