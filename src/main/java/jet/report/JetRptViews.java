/*
 * Holds the views of a report and the name of the current one, kept in the CurrentView string
 * property. Views are added and removed through the inherited container methods and are found by
 * instance name, scanning parent from its first element. Adding a view while no current name is
 * set makes that view current. Removing the current view moves the name to the first remaining
 * view, or to an empty string.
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
import jet.datastream.JRObjectResult;
import jet.ie.WriterTool;
import jet.util.HashVector;
import jet.util.MiscTools;
import jet.controls.JetObject;
import jet.controls.JetContainable;

/** The views of a report, one of them current. */
public class JetRptViews extends JetRptContainer
{
	public JetString curViewName;

	private static final HashMap indecialMap = new HashMap();
	private static final HashVector propGroups = new HashVector();
	static
	{
		String[] names = { "CurrentView" };
		for( int i = 0; i < names.length; i++ )
			indecialMap.put( names[i], new Integer( i ) );

	}

	public JetRptViews()
	{
		curViewName = new JetString( this, "CurrentView" );
	}

	public HashMap getIndecialMap()
	{
		return indecialMap;
	}

	public HashVector getPropGrpsDesc()
	{
		// As in JetRptView, the static group description is handed out only while the object is
		// editable.
		return bEditable ? propGroups : null;
	}

	public String getInstancePrefix()
	{
		return "Views";
	}

	public JetRptView addRptView( JetRptView view )
	{
		add( view );
		// A null or empty current name means none is chosen yet, so the first view added becomes
		// current; later adds leave the name alone.
		if( getCurViewName() == null || getCurViewName().length() == 0 )
			setCurrentViewName( view.getInstName() );
		return view;
	}

	/** The view of that name, or null. */
	public JetRptView getRptView( String name )
	{
		// A null name stops the loop at once, so getRptView(null) returns null; with duplicate
		// names the first match wins.
		for( int i = 0; name != null && i < parent.size(); i++ )
		{
			JetRptView v = (JetRptView) parent.elementAt( i );
			if( name.equals( v.getInstName() ) )
				return v;
		}
		return null;
	}

	/** Takes the view of that name out and returns it, or null. */
	public JetRptView removeView( String name )
	{
		JetRptView v = getRptView( name );
		if( v != null )
			remove( v );
		// Removing the current view makes the view now at index 0 current, e.g. removing A from A,
		// B, C makes B current; with none left the name becomes empty.
		if( v != null && name.equals( getCurViewName() ) )
			setCurrentViewName( parent.isEmpty() ? "" : ((JetRptView) parent.elementAt( 0 )).getInstName() );
		return v;
	}

	public String getCurViewName()
	{
		return curViewName.get();
	}

	public void setCurrentViewName( String name )
	{
		curViewName.set( name );
	}

	public JetRptView getCurRptView()
	{
		// Returns null when the current name is empty or names no view.
		return getRptView( getCurViewName() );
	}

	public String[] getAllViewNames()
	{
		// One name per element of parent, in the same order.
		String[] names = new String[parent.size()];
		for( int i = 0; i < names.length; i++ )
			names[i] = ((JetRptView) parent.elementAt( i )).getInstName();
		return names;
	}

	/** The names of the views whose state is open, in order. */
	public String[] getOpenedViewNames()
	{
		Vector v = new Vector();
		for( int i = 0; i < parent.size(); i++ )
		{
			JetRptView view = (JetRptView) parent.elementAt( i );
			// Status 0 counts as open; any other status leaves the view out, and with no open
			// views an empty array is returned.
			if( view.getStatus() == 0 )
				v.addElement( view.getInstName() );
		}
		return (String[]) v.toArray( new String[v.size()] );
	}


}
