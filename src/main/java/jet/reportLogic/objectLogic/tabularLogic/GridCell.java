/*
 * An immutable grid coordinate compared by value. Because equals and hashCode use x and y,
 * TabularCell can find covered cells with Vector.contains.
 */
package jet.reportLogic.objectLogic.tabularLogic;

/**
 * One cell of the grid of a tabular, at a grid column (x) and grid row (y).
 */
public class GridCell
{

	private int x;
	private int y;

	public GridCell(int x, int y)
	{
		this.x = x;
		this.y = y;
	}

	public int getX()
	{
		return x;
	}

	public int getY()
	{
		return y;
	}

	public boolean equals(Object obj)
	{
		return (obj instanceof GridCell) && ((GridCell)obj).x == x && ((GridCell)obj).y == y;
	}

	public int hashCode()
	{
		// For example, (1, 2) hashes to 33.
		return x * 31 + y;
	}
}
