/*
 * Holds no state; a column is known only by its position in Columns.
 */
package jet.reportLogic.objectLogic.tabularLogic;

/**
 * One column of the grid of a tabular.
 */
public class GridColumn
{

	public GridColumn()
	{
	}
}
