/*
 * Holds the grid and the list of tabular cells, and hands out addresses from a counter.
 * markAddress raises the highest address seen, and newAddress returns one above it. addTabularCell
 * marks the address of each cell it adds, so cells built elsewhere with explicit addresses still
 * get later new addresses above them.
 */
package jet.reportLogic.objectLogic.tabularLogic;

import java.util.Vector;

/**
 * The model of a table's layout: its grid rows and columns and the cells placed on the grid, each
 * covering one or more grid cells. Addresses in use are marked so that a new cell gets an unused
 * one.
 */
public class Tabular
{

	private Rows rows = new Rows();
	private Columns columns = new Columns();
	private Vector cells = new Vector();
	/**
	 * The highest address marked so far; it starts at -1 so the first new address is 0.
	 */
	private int maxAddress = -1;

	public Tabular()
	{
	}

	/**
	 * A grid of rows x columns with one cell on each grid cell.
	 */
	public Tabular(int rowCount, int columnCount)
	{
		for(int i = 0; i < rowCount; i++)
			rows.add(new GridRow());
		for(int i = 0; i < columnCount; i++)
			columns.add(new GridColumn());
		// Cells are made column by column, so in a grid of 2 rows and 3 columns the cell at x 1, y
		// 0 gets address 2.
		for(int x = 0; x < columnCount; x++)
		{
			for(int y = 0; y < rowCount; y++)
			{
				TabularCell cell = new TabularCell(newAddress());
				cell.addGridCell(new GridCell(x, y));
				addTabularCell(cell);
			}
		}
	}

	public Rows getRows()
	{
		return rows;
	}

	public Columns getColumns()
	{
		return columns;
	}

	public void markAddress(int address)
	{
		// A lower address leaves the counter alone, so marking never lowers it.
		if(address > maxAddress)
			maxAddress = address;
	}

	/**
	 * An address not marked yet; it is marked.
	 */
	public int newAddress()
	{
		// Returns the next number without searching the cells; after marking 7, the next address
		// is 8.
		return ++maxAddress;
	}

	public void addTabularCell(TabularCell cell)
	{
		markAddress(cell.getAddress());
		cells.add(cell);
	}

	public Vector getTabularCells()
	{
		return cells;
	}

	/**
	 * The cell covering the grid cell at x, y, or null.
	 */
	public TabularCell getTabularCell(int x, int y)
	{
		// A linear search in insertion order; where cells overlap, the first one added wins.
		for(int i = 0; i < cells.size(); i++)
		{
			TabularCell cell = (TabularCell)cells.elementAt(i);
			if(cell.covers(x, y))
				return cell;
		}
		return null;
	}
}
