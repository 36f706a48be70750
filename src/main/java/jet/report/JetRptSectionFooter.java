/*
 * Adds a ToBottom flag to a section footer and carries it from its editable JetBoolean property
 * into plain fields used when the report runs. toPrimitive copies the property's value and
 * change-by object name into bNToBottom, bFToBottom and cFToBottom, while setInt and setChangeBy
 * set the same fields directly. writePrim serializes them after the superclass's own primitives,
 * and getToBottom reads them back. Every hook first looks the name up in LAYER_PRIMS and hands
 * unknown names to the superclass.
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

/** The footer of a banded section object; it may be pushed to the bottom of the page. */
public class JetRptSectionFooter extends JetRptFooterPanel
{
	public JetBoolean toBottom;

	private static final HashMap indecialMap = new HashMap();
	private static final HashVector propGroups = new HashVector();
	static
	{
		String[] names = { "ToBottom" };
		for( int i = 0; i < names.length; i++ )
			indecialMap.put( names[i], new Integer( i ) );

	}

	public JetRptSectionFooter()
	{
		toBottom = new JetBoolean( this, "ToBottom", false );
		setObjectType( 2562 );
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
		return "SectionFooter";
	}

	private static final Hashtable LAYER_PRIMS = new Hashtable();
	static
	{
		LAYER_PRIMS.put( "ToBottom", new Integer( 177 ) );
	}

	/**
	 * Plain copies of the flag's value, of whether a change-by object is set, and of that object's
	 * name.
	 */
	public boolean bNToBottom = false;
	public boolean bFToBottom = false;
	public String cFToBottom;

	private Hashtable primProps;

	/**
	 * Built on the first call by adding ToBottom with id 177 into the table the superclass
	 * returns; later calls return the same table.
	 */
	public Hashtable getPrimProp()
	{
		if( primProps == null )
		{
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
		case 177:
			// If toBottom is still null, the method returns and leaves the fields unchanged; only
			// a present change-by name is registered through addPrimByF.
			if( toBottom == null )
				return;
			bNToBottom = toBottom.get();
			cFToBottom = toBottom.getChangeByObjectName();
			bFToBottom = cFToBottom != null;
			changeName = cFToBottom;
			break;
		default:
			break;
		}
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
		case 177:
			// Any nonzero value means true, so 0 gives false and 2 gives true; unit plays no part
			// for ToBottom.
			bNToBottom = value != 0;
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
		case 177:
			// Marks ToBottom as changed by the named object; the name is then registered through
			// addPrimByF.
			bFToBottom = true;
			cFToBottom = value;
			break;
		default:
			break;
		}
		addPrimByF( value, id.intValue() );
	}

	public short writePrim( short ind, HashVector list, DataOutput out ) throws IOException
	{
		short next = super.writePrim( ind, list, out );
		Short me;
		// ToBottom reuses its index if list already holds one; otherwise it takes the next free
		// index. For example, if the superclass returns 7, ToBottom is written as 7 and 8 is
		// returned.
		me = (Short) list.get( "ToBottom" );
		if( me == null )
		{
			me = new Short( next++ );
			list.put( "ToBottom", me );
		}
		WriterTool.writePrimBool( me, bFToBottom, bNToBottom, cFToBottom, out );
		return next;
	}

	public boolean getToBottom( JRObjectResult results )
	{
		// When a change-by object is set, results is asked for the value under cFToBottom, with
		// bNToBottom passed along; otherwise bNToBottom is returned as it is.
		return bFToBottom ? results.getBoolean( cFToBottom, bNToBottom ) : bNToBottom;
	}

	public boolean getToBottomChBy()
	{
		return bFToBottom;
	}

}
