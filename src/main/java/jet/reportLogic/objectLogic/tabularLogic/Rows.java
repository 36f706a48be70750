/*
 * Keeps grid rows in insertion order; get takes a zero-based position and throws for any index
 * outside 0 to size() - 1.
 */
package jet.reportLogic.objectLogic.tabularLogic;

import java.util.Vector;

/**
 * The grid rows of a tabular, top to bottom.
 */
public class Rows
{

	private Vector rows = new Vector();

	public void add(GridRow row)
	{
		rows.add(row);
	}

	public GridRow get(int index)
	{
		return (GridRow)rows.elementAt(index);
	}

	public int size()
	{
		return rows.size();
	}
}
