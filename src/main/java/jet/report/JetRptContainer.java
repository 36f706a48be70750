/*
 * Keeps children in insertion order in the Vector named parent, and keeps each child's parent link
 * in step on add and remove.
 */
package jet.report;

import java.util.Vector;

import jet.controls.JetContainable;
import jet.controls.JetObject;

/**
 * A report object that holds other report objects in order: report sets, report and data set
 * lists, grids and other non-visual holders.
 */
public abstract class JetRptContainer extends JetRptObject implements JetContainable
{
	/** The children, in order. */
	protected Vector parent = new Vector();

	public Vector getChildren()
	{
		return parent;
	}

	/** Appends obj and makes this its parent. */
	public JetObject add( JetObject obj )
	{
		parent.addElement( obj );
		obj.setParentDirectly( this );
		return obj;
	}

	/** Inserts obj at index (appends when index is out of range) and makes this its parent. */
	public JetObject add( JetObject obj, int index )
	{
		// An index equal to the size inserts at the end. With three children, for example, 3 puts
		// obj last, and 5 or -1 appends it.
		if( index < 0 || index > parent.size() )
			parent.addElement( obj );
		else
			parent.insertElementAt( obj, index );
		obj.setParentDirectly( this );
		return obj;
	}

	/** Takes obj out of the children; it keeps no parent. */
	public JetObject remove( JetObject obj )
	{
		// Only the first equal element is removed. An absent obj keeps its parent, and null is
		// returned.
		if( parent.removeElement( obj ) )
		{
			obj.setParentDirectly( null );
			return obj;
		}
		return null;
	}
}
