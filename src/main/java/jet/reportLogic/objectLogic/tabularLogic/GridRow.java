/*
 * Holds no state; a row is known only by its position in Rows.
 */
package jet.reportLogic.objectLogic.tabularLogic;

/**
 * One row of the grid of a tabular.
 */
public class GridRow
{

	public GridRow()
	{
	}
}
