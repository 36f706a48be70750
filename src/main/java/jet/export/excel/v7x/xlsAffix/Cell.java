/*
 * A plain mutable record whose public fields the grid-building code reads and writes directly.
 * Both constructors that take a type derive isDBField from the object's runtime class. The
 * no-argument constructor leaves every field at zero or null.
 */
package jet.export.excel.v7x.xlsAffix;

import jet.datastream.DSDBField;

/**
 * An object of a page waiting to be placed on the sheet grid: its kind (0 text, 1 chart,
 * 2 picture or map, 3 image, 4 field kept at its own width), its box (x, y, width, height, in
 * report units), the size it really draws at (oWidth, oHeight), the object and its text.
 */
public class Cell
{
	public int type;
	public int x;
	public int y;
	public int width;
	public int height;
	public int oWidth;
	public int oHeight;
	public Object obj;
	public boolean isDBField;
	private String value;

	public Cell()
	{
	}

	public Cell(int type, int x, int y, int width, int height, Object obj)
	{
		// When no separate drawn size is given, oWidth and oHeight equal the box size.
		this(type, x, y, width, height, width, height, obj);
	}

	public Cell(int type, int x, int y, int width, int height, int oWidth, int oHeight, Object obj)
	{
		this.type = type;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.oWidth = oWidth;
		this.oHeight = oHeight;
		this.obj = obj;
		// Derived once here; assigning obj later does not update isDBField.
		this.isDBField = obj instanceof DSDBField;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}
}
