/*
 * Gives a box an Alignment property and an ordered child list. add and remove keep each child's
 * parent link in step with its place in that list. The static map gives every inherited layout and
 * style property, plus Alignment, a fixed index taken from its place in the names array.
 * getChildren hands out the live list, so changes through it skip the parent bookkeeping.
 */
package jet.report;

import guitools.toolkit.Unit;

import java.awt.Color;
import java.io.DataOutput;
import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import jet.controls.*;
import jet.controls.JetObject;
import jet.datastream.JRObjectResult;
import jet.ie.WriterTool;
import jet.util.HashVector;
import jet.util.MiscTools;

/**
 * A box that holds other report objects laid out inside it: the base of data containers,
 * sections and section objects.
 */
public abstract class JetRptRectangle extends JetRptBox implements JetContainable
{
	public JetEnumeration alignment;

	private static final HashMap indecialMap = new HashMap();
	private static final HashVector propGroups = new HashVector();
	static
	{
		// Each index is the name's position in this array, so inserting a name shifts every later
		// index. Alignment comes last, at 65.
		String[] names = { "X", "Y", "Width", "Height", "Suppressed", "SuppressedIfNoRecords", "Invisible", "ExportToCSV", "ExportToXLS", "ExportToDHTML", "Background", "RecordLocation", "refMode", "position", "display", "float", "clear", "z-order", "Style", "class", "StyleName", "WebStyleName", "WebStyleGroup", "ExternalCSSClassValue", "ObjectIndex", "RTFID", "RowIndex", "ColumnIndex", "UDOName", "UDORenderName", "UDOResultName", "id", "Lang", "ExternalStyle", "ExternalID", "DisplayName", "TOCAnchor", "AnchorDispValue", "TopAttach", "BottomAttach", "BorderStyle", "BorderWidth", "TopLine", "BottomLine", "LeftLine", "RightLine", "BorderColor", "Shadow", "ShadowColor", "padding-top", "padding-bottom", "padding-left", "padding-right", "margin-top", "margin-bottom", "margin-left", "margin-right", "border-top-width", "border-bottom-width", "border-left-width", "border-right-width", "border-top-color", "border-bottom-color", "border-left-color", "border-right-color", "Alignment" };
		for( int i = 0; i < names.length; i++ )
			indecialMap.put( names[i], new Integer( i ) );

	}

	public JetRptRectangle()
	{
		alignment = new JetEnumeration( this, "Alignment", 0 );
	}

	public HashMap getIndecialMap()
	{
		return indecialMap;
	}

	public HashVector getPropGrpsDesc()
	{
		return bEditable ? propGroups : null;
	}

	/** The children, in order. */
	protected Vector parent = new Vector();

	public Vector getChildren()
	{
		return parent;
	}

	/** Appends obj and makes this its parent. */
	public JetObject add( JetObject obj )
	{
		return add( obj, -1 );
	}

	/** Inserts obj at index (appends when index is out of range) and makes this its parent. */
	public JetObject add( JetObject obj, int index )
	{
		// An index equal to size is a valid insert and lands at the end. With 3 children, index 3
		// inserts at the end, while index 5 or -1 appends.
		if( index < 0 || index > parent.size() )
			parent.addElement( obj );
		else
			parent.insertElementAt( obj, index );
		// Set after the list changes, so the child's parent names the container that now lists it.
		obj.setParentDirectly( this );
		return obj;
	}

	/** Takes obj out of the children; it keeps no parent. */
	public JetObject remove( JetObject obj )
	{
		// Returns null when obj is not a child, and its parent link stays untouched. Only the
		// first matching entry is removed.
		if( !parent.removeElement( obj ) )
			return null;
		obj.setParentDirectly( null );
		return obj;
	}


}
