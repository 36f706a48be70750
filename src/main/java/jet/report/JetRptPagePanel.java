/*
 * Describes a page with eight properties (size, four margins, type and orientation), all listed in
 * the Page group for the editor. The bounds methods read width, height and margins in report
 * units, and the client rectangle is the page less its margins.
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
import java.awt.Rectangle;

/**
 * A page: its size, orientation and margins, and the page header and footer sections laid out
 * on every page with the data between them.
 */
public class JetRptPagePanel extends JetRptBreakContainer
{
	public JetUnitNumber width;
	public JetUnitNumber height;
	public JetUnitNumber leftmargin;
	public JetUnitNumber topmargin;
	public JetUnitNumber rightmargin;
	public JetUnitNumber bottommargin;
	public JetEnumeration pageType;
	public JetEnumeration pageOrient;

	private static final HashMap indecialMap = new HashMap();
	private static final HashVector propGroups = new HashVector();
	static
	{
		// The names map to 0 through 7 in this order, the same order as the Page group.
		String[] names = { "Width", "Height", "LeftMargin", "TopMargin", "RightMargin", "BottomMargin", "PageType", "Orientation" };
		for( int i = 0; i < names.length; i++ )
			indecialMap.put( names[i], new Integer( i ) );
		Vector vPage = new Vector();
		vPage.add( "Width" );
		vPage.add( "Height" );
		vPage.add( "LeftMargin" );
		vPage.add( "TopMargin" );
		vPage.add( "RightMargin" );
		vPage.add( "BottomMargin" );
		vPage.add( "PageType" );
		vPage.add( "Orientation" );
		propGroups.put( "Page", vPage );
	}

	public JetRptPagePanel()
	{
		// The defaults give an 8.5 by 11 inch page with half-inch margins, converted to report
		// units.
		width = new JetUnitNumber( this, "Width", Unit.convertInchToUnit( 8.5 ) );
		height = new JetUnitNumber( this, "Height", Unit.convertInchToUnit( 11 ) );
		leftmargin = new JetUnitNumber( this, "LeftMargin", Unit.convertInchToUnit( 0.5 ) );
		topmargin = new JetUnitNumber( this, "TopMargin", Unit.convertInchToUnit( 0.5 ) );
		rightmargin = new JetUnitNumber( this, "RightMargin", Unit.convertInchToUnit( 0.5 ) );
		bottommargin = new JetUnitNumber( this, "BottomMargin", Unit.convertInchToUnit( 0.5 ) );
		// Type and orientation both start at enumeration value 0.
		pageType = new JetEnumeration( this, "PageType", 0 );
		pageOrient = new JetEnumeration( this, "Orientation", 0 );
	}

	public HashMap getIndecialMap()
	{
		return indecialMap;
	}

	public HashVector getPropGrpsDesc()
	{
		return bEditable ? propGroups : null;
	}

	public String getInstancePrefix()
	{
		return "Page";
	}

	/** The whole page, in report units. */
	public Rectangle getUnitBounds()
	{
		// The origin is always 0,0; only the size comes from the properties.
		return new Rectangle( 0, 0, width.getUnit(), height.getUnit() );
	}

	/** The page inside its margins, in report units. */
	public Rectangle getUnitClientBounds()
	{
		// With the defaults, the client area starts half an inch in from the left and top and
		// measures 8.5 - 0.5 - 0.5 = 7.5 by 11 - 0.5 - 0.5 = 10 inches, in units.
		int l = leftmargin.getUnit();
		int t = topmargin.getUnit();
		return new Rectangle( l, t, width.getUnit() - l - rightmargin.getUnit(), height.getUnit() - t - bottommargin.getUnit() );
	}

	public int getUnitPageWidth()
	{
		// Returns the full page width, margins included, the same value getUnitBounds uses.
		return width.getUnit();
	}

	public int getUnitPageHeight()
	{
		return height.getUnit();
	}


}
