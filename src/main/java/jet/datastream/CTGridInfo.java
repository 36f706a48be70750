/*
 * A cell's fields are kept in a Vector. add, setChild, resetChild and setChildList each point the
 * fields they take back at this cell through setParentGridInfo. duplicate copies the area and the
 * list but not the fields, so the copy's fields still name the original cell as their parent.
 */
package jet.datastream;

import java.awt.Color;
import java.awt.Rectangle;
import java.util.Vector;

/**
 * One cell of a cross tab's grid: its kind (type: 0 corner, 1 column header, 2 row header, 3
 * aggregate cell), its column and row in the grid (xCoord, yCoord), how many columns and rows it
 * spans, its area (bgRect) and fill color, and the fields shown in it. An aggregate cell of a
 * combination without records is marked empty.
 */
public class CTGridInfo
{
	public int type;
	public int xCoord;
	public int yCoord;
	public Rectangle bgRect;
	public Color fillColor;

	/**
	 * Both spans start at one cell.
	 */
	private int rowSpan = 1;
	private int colSpan = 1;
	private boolean emptyAggGrid;
	private Vector children = new Vector();

	public void add(DSCTField field)
	{
		children.addElement(field);
		field.setParentGridInfo(this);
	}

	public void setChild(int index, DSCTField field)
	{
		// setElementAt needs an index below the current size; the field it replaces is left
		// untouched.
		children.setElementAt(field, index);
		field.setParentGridInfo(this);
	}

	/**
	 * Makes the field the cell's only field.
	 */
	public void resetChild(DSCTField field)
	{
		// The removed fields are not told they have left the cell.
		children.removeAllElements();
		add(field);
	}

	public void setChildList(Vector fields)
	{
		// Keeps the caller's Vector itself, so later changes the caller makes to it change the
		// cell's fields.
		children = fields;
		for (int i = 0; i < fields.size(); i++)
			((DSCTField)fields.elementAt(i)).setParentGridInfo(this);
	}

	public Vector getChildren()
	{
		// Gives the live Vector; adding a field through it skips setParentGridInfo.
		return children;
	}

	public int getRowSpan()
	{
		return rowSpan;
	}

	public void setRowSpan(int span)
	{
		rowSpan = span;
	}

	public int getColSpan()
	{
		return colSpan;
	}

	public void setColSpan(int span)
	{
		colSpan = span;
	}

	public boolean isEmptyAggGrid()
	{
		return emptyAggGrid;
	}

	public void setEmptyAggGrid(boolean empty)
	{
		emptyAggGrid = empty;
	}

	/**
	 * A copy of the cell with its own area and field list (holding the same fields).
	 */
	public CTGridInfo duplicate()
	{
		CTGridInfo info = new CTGridInfo();
		info.type = type;
		info.xCoord = xCoord;
		info.yCoord = yCoord;
		// Copies the rectangle, so changing the copy's area leaves this one alone. fillColor is
		// shared, as a java.awt.Color cannot change.
		info.bgRect = bgRect == null ? null : new Rectangle(bgRect);
		info.fillColor = fillColor;
		info.rowSpan = rowSpan;
		info.colSpan = colSpan;
		info.emptyAggGrid = emptyAggGrid;
		// A shallow clone: a new Vector holding the same DSCTField objects, whose parent is still
		// this cell.
		info.children = (Vector)children.clone();
		return info;
	}
}
