/*
 * Adds the SuppressInLastPage primitive property to the footer section, held as a plain boolean, a
 * formula flag and a formula name. toPrimitive copies the live JetBoolean into those fields,
 * setInt and setChangeBy restore them from stored data, and writePrim writes them after the parent
 * layer's properties. getSuppressInLastPage gives the value for a run, taken from the formula
 * result when a formula is attached. Names outside LAYER_PRIMS are handled by the parent layer.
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

/** The section at the bottom of each page; it may be left out of the last page. */
public class JetRptPageFooterPanel extends JetRptFooterPanel
{
	public JetBoolean suppressInLastPage;

	private static final HashMap indecialMap = new HashMap();
	private static final HashVector propGroups = new HashVector();
	static
	{
		// SuppressInLastPage is this layer's only property and maps to position 0.
		String[] names = { "SuppressInLastPage" };
		for( int i = 0; i < names.length; i++ )
			indecialMap.put( names[i], new Integer( i ) );

	}

	public JetRptPageFooterPanel()
	{
		suppressInLastPage = new JetBoolean( this, "SuppressInLastPage", false );
		setObjectType( 517 );
	}

	public HashMap getIndecialMap()
	{
		return indecialMap;
	}

	public HashVector getPropGrpsDesc()
	{
		// Property groups are given out only when bEditable is set; otherwise the result is null.
		return bEditable ? propGroups : null;
	}

	public String getInstancePrefix()
	{
		return "PageFooter";
	}

	/**
	 * Maps this layer's primitive property to its id; each method below checks here before
	 * delegating to the parent layer.
	 */
	private static final Hashtable LAYER_PRIMS = new Hashtable();
	static
	{
		LAYER_PRIMS.put( "SuppressInLastPage", new Integer( 175 ) );
	}

	/**
	 * bN is the plain flag, bF says whether a formula drives it, and cF names the formula.
	 */
	public boolean bNSuppressInLastPage = false;
	public boolean bFSuppressInLastPage = false;
	public String cFSuppressInLastPage;

	private Hashtable primProps;

	public Hashtable getPrimProp()
	{
		if( primProps == null )
		{
			// Built on the first call from the parent layer's table plus this layer's id, then
			// reused.
			primProps = super.getPrimProp();
			primProps.putAll( LAYER_PRIMS );
		}
		return primProps;
	}

	public void toPrimitive( String name )
	{
		Integer id = (Integer) LAYER_PRIMS.get( name );
		if( id == null )
		{
			super.toPrimitive( name );
			return;
		}
		String changeName = null;
		switch( id.intValue() )
		{
		case 175:
			// The fields are left unchanged when the JetBoolean is null.
			if( suppressInLastPage == null )
				return;
			bNSuppressInLastPage = suppressInLastPage.get();
			cFSuppressInLastPage = suppressInLastPage.getChangeByObjectName();
			bFSuppressInLastPage = cFSuppressInLastPage != null;
			changeName = cFSuppressInLastPage;
			break;
		default:
			break;
		}
		// Registers the formula with addPrimByF only when one is attached.
		if( changeName != null )
			addPrimByF( changeName, id.intValue() );
	}

	public void setInt( String name, int value, int unit )
	{
		Integer id = (Integer) LAYER_PRIMS.get( name );
		if( id == null )
		{
			super.setInt( name, value, unit );
			return;
		}
		switch( id.intValue() )
		{
		case 175:
			// Stored data carries the boolean as an int, and any nonzero value is true: 2 gives
			// true and 0 gives false.
			bNSuppressInLastPage = value != 0;
			break;
		default:
			break;
		}
	}

	public void setPrimUnit( String name, String value )
	{
		Integer id = (Integer) LAYER_PRIMS.get( name );
		if( id == null )
		{
			super.setPrimUnit( name, value );
			return;
		}
		// This property has no string form, so the call is dropped for names of this layer.
		switch( id.intValue() )
		{
		default:
			break;
		}
	}

	public void setChangeBy( String name, String value )
	{
		Integer id = (Integer) LAYER_PRIMS.get( name );
		if( id == null )
		{
			super.setChangeBy( name, value );
			return;
		}
		switch( id.intValue() )
		{
		case 175:
			bFSuppressInLastPage = true;
			cFSuppressInLastPage = value;
			break;
		default:
			break;
		}
		// Registers the formula name under the property id.
		addPrimByF( value, id.intValue() );
	}

	public short writePrim( short ind, HashVector list, DataOutput out ) throws IOException
	{
		// The parent layer writes first; the index it returns starts this layer's numbering.
		short next = super.writePrim( ind, list, out );
		Short me;
		// Reuses an index already named in list, or takes next and advances it, so with next at 5
		// the property gets 5 and 6 is returned.
		me = (Short) list.get( "SuppressInLastPage" );
		if( me == null )
		{
			me = new Short( next++ );
			list.put( "SuppressInLastPage", me );
		}
		// Written through writePrimBool because the value is a boolean, not a unit.
		WriterTool.writePrimBool( me, bFSuppressInLastPage, bNSuppressInLastPage, cFSuppressInLastPage, out );
		return next;
	}

	public boolean getSuppressInLastPage( JRObjectResult results )
	{
		// With a formula, getBoolean is called with bNSuppressInLastPage as the fallback;
		// otherwise the plain flag is returned.
		return bFSuppressInLastPage ? results.getBoolean( cFSuppressInLastPage, bNSuppressInLastPage ) : bNSuppressInLastPage;
	}

	public boolean getSuppressInLastPageChBy()
	{
		return bFSuppressInLastPage;
	}

}
