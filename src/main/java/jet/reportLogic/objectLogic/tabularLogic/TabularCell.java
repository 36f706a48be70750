/*
 * Ties one address to the set of grid coordinates it spans; a cell spanning several grid cells
 * lists several GridCells.
 */
package jet.reportLogic.objectLogic.tabularLogic;

import java.util.Vector;

/**
 * A cell of a tabular: its address (the id of the table cell it stands for) and the grid cells
 * it covers.
 */
public class TabularCell
{

	private int address;
	private Vector gridCells = new Vector();

	public TabularCell(int address)
	{
		this.address = address;
	}

	public int getAddress()
	{
		return address;
	}

	public void addGridCell(GridCell cell)
	{
		// Adding the same coordinate twice is ignored, because the test relies on GridCell.equals.
		if(!gridCells.contains(cell))
			gridCells.add(cell);
	}

	public Vector getGridCells()
	{
		return gridCells;
	}

	public boolean covers(int x, int y)
	{
		// Builds a probe GridCell and relies on GridCell.equals to find it.
		return gridCells.contains(new GridCell(x, y));
	}
}
