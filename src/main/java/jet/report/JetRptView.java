/*
 * Describes one view of a report as typed properties registered on the object: a status number, a
 * paging mode enumeration, a current page index, a style sheet file name and a style list. The
 * accessors read and write those properties. A static map gives each property name its index. The
 * property-group description is shared by all views and is returned only while the object is
 * editable.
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

/**
 * A named view of a report: its paging mode, its state (open or closed), the page it shows,
 * its style sheet and style list, and the view components that change object properties in it.
 */
public class JetRptView extends JetRptContainer
{
	public JetNumber status;
	public JetEnumeration pageMode;
	public JetNumber currentPageIndex;
	public JetString css;
	public JetVector styleList;

	private static final HashMap indecialMap = new HashMap();
	private static final HashVector propGroups = new HashVector();
	static
	{
		// Each name's index is its position in this array, so CSS maps to 4 and StyleList to 5.
		// Apart from DisplayName, these are the names the constructor gives its properties.
		String[] names = { "DisplayName", "status", "pageMode", "currentPageIndex", "CSS", "StyleList" };
		for( int i = 0; i < names.length; i++ )
			indecialMap.put( names[i], new Integer( i ) );

	}

	public JetRptView()
	{
		status = new JetNumber( this, "status", 0 );
		pageMode = new JetEnumeration( this, "pageMode", 73 );
		currentPageIndex = new JetNumber( this, "currentPageIndex" );
		css = new JetString( this, "CSS" );
		styleList = new JetVector( this, "StyleList" );
		// The page mode is set to 1 after its property is built, so a new view never keeps the
		// enumeration's initial state.
		pageMode.set( new Integer( 1 ) );
	}

	public HashMap getIndecialMap()
	{
		return indecialMap;
	}

	public HashVector getPropGrpsDesc()
	{
		// Every view returns the same shared HashVector when editable, and null otherwise.
		return bEditable ? propGroups : null;
	}

	/** Keys of the two paging modes of pageMode. */
	public static final String LOGIC_PAGE = "LogicPage";
	public static final String PHYSICAL_PAGE = "PhysicalPage";

	public String getInstancePrefix()
	{
		return "View";
	}

	public int getStatus()
	{
		return status.get();
	}

	public void setStatus( int aStatus )
	{
		status.set( aStatus );
	}

	public String getPageMode()
	{
		// Returns the key of the current enumeration entry rather than its number.
		return pageMode.getCurKey();
	}

	public void setPageMode( String mode )
	{
		pageMode.set( mode );
	}

	public String getCSSFileName()
	{
		return css.get();
	}

	public void setCSS( String fileName )
	{
		css.set( fileName );
	}


}
