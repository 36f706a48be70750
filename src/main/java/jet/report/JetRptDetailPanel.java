/*
 * Adds three on/off options (tile detail, tile horizontal, cache) and a block index and size to a
 * section. Each option exists both as an editable JetBoolean and as primitive fields. toPrimitive
 * copies from the editable properties into the fields, setInt and setChangeBy fill the fields
 * while a report is read, writePrim writes them out, and the get methods return an option's value
 * for a given result. The panel also keeps two flags, refreshed and recyclable, through plain
 * setters.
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

/** The section laid out once per record. */
public class JetRptDetailPanel extends JetRptSection
{
	public JetBoolean tileDetail;
	public JetBoolean tileHorizontal;
	public JetBoolean cache;
	public JetNumber currentBlockIndex;
	public JetNumber itemsPerBlock;

	private static final HashMap indecialMap = new HashMap();
	private static final HashVector propGroups = new HashVector();
	static
	{
		// Each name maps to its position in this list, 0 to 4, in a static map shared by all
		// instances.
		String[] names = { "TileDetailSection", "TileHorizontal", "Cache", "currentBlockIndex", "itemsPerBlock" };
		for( int i = 0; i < names.length; i++ )
			indecialMap.put( names[i], new Integer( i ) );

	}

	public JetRptDetailPanel()
	{
		tileDetail = new JetBoolean( this, "TileDetailSection", false );
		tileHorizontal = new JetBoolean( this, "TileHorizontal", false );
		cache = new JetBoolean( this, "Cache", false );
		currentBlockIndex = new JetNumber( this, "currentBlockIndex", 0 );
		itemsPerBlock = new JetNumber( this, "itemsPerBlock", -1 );
		setObjectType( 519 );
	}

	public HashMap getIndecialMap()
	{
		return indecialMap;
	}

	public HashVector getPropGrpsDesc()
	{
		return bEditable ? propGroups : null;
	}

	/**
	 * Both flags start false and are changed only through their setters.
	 */
	private boolean refreshed = false;
	private boolean recyclable = false;

	/** True once the engine has worked out whether the objects of this panel can be reused. */
	public boolean isRefreshed()
	{
		return refreshed;
	}

	public void setRefreshed( boolean b )
	{
		refreshed = b;
	}

	/** True when the result objects of this panel can be reused from record to record. */
	public boolean canBeRecycled()
	{
		return recyclable;
	}

	public void setCanBeRecycled( boolean b )
	{
		recyclable = b;
	}

	/**
	 * Gives the same value as getCache.
	 */
	public boolean getCacheSection( JRObjectResult results )
	{
		return getCache( results );
	}

	public String getInstancePrefix()
	{
		return "Detail";
	}

	/**
	 * Ties the three option names to the ids that the switches below dispatch on. Names not listed
	 * here go to the superclass.
	 */
	private static final Hashtable LAYER_PRIMS = new Hashtable();
	static
	{
		LAYER_PRIMS.put( "TileDetailSection", new Integer( 178 ) );
		LAYER_PRIMS.put( "TileHorizontal", new Integer( 179 ) );
		LAYER_PRIMS.put( "Cache", new Integer( 180 ) );
	}

	/**
	 * For each option, bN is its value, bF tells whether another object changes it, and cF is that
	 * object's name.
	 */
	public boolean bNTileDetailSection = false;
	public boolean bFTileDetailSection = false;
	public String cFTileDetailSection;
	public boolean bNTileHorizontal = false;
	public boolean bFTileHorizontal = false;
	public String cFTileHorizontal;
	public boolean bNCache = false;
	public boolean bFCache = false;
	public String cFCache;

	private Hashtable primProps;

	public Hashtable getPrimProp()
	{
		// The table is built on the first call from the superclass table plus LAYER_PRIMS; later
		// calls return that same table.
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
		// Names outside LAYER_PRIMS, such as currentBlockIndex, are handled by the superclass.
		if( id == null )
		{
			super.toPrimitive( name );
			return;
		}
		String changeName = null;
		switch( id.intValue() )
		{
		case 178:
			// If the editable property is null, the fields keep their values and nothing is
			// registered.
			if( tileDetail == null )
				return;
			bNTileDetailSection = tileDetail.get();
			cFTileDetailSection = tileDetail.getChangeByObjectName();
			// bF is true exactly when the property names an object that changes it.
			bFTileDetailSection = cFTileDetailSection != null;
			changeName = cFTileDetailSection;
			break;
		case 179:
			if( tileHorizontal == null )
				return;
			bNTileHorizontal = tileHorizontal.get();
			cFTileHorizontal = tileHorizontal.getChangeByObjectName();
			bFTileHorizontal = cFTileHorizontal != null;
			changeName = cFTileHorizontal;
			break;
		case 180:
			if( cache == null )
				return;
			bNCache = cache.get();
			cFCache = cache.getChangeByObjectName();
			bFCache = cFCache != null;
			changeName = cFCache;
			break;
		default:
			break;
		}
		// Only an option that has a change-by name is registered through addPrimByF.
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
		case 178:
			// Any non-zero value reads as true. For these options the unit argument is not used.
			bNTileDetailSection = value != 0;
			break;
		case 179:
			bNTileHorizontal = value != 0;
			break;
		case 180:
			bNCache = value != 0;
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
		case 178:
			// The flag and the name are set together, so the get methods will take the value from
			// results.
			bFTileDetailSection = true;
			cFTileDetailSection = value;
			break;
		case 179:
			bFTileHorizontal = true;
			cFTileHorizontal = value;
			break;
		case 180:
			bFCache = true;
			cFCache = value;
			break;
		default:
			break;
		}
		// Every option id that reaches this point is registered with the given name.
		addPrimByF( value, id.intValue() );
	}

	public short writePrim( short ind, HashVector list, DataOutput out ) throws IOException
	{
		// The superclass writes its primitives first and returns the next free id; this method
		// goes on from that id.
		short next = super.writePrim( ind, list, out );
		Short me;
		// An id already in list is reused; a missing one takes next, which then grows. If the
		// superclass returns 10 and no ids are listed, for example, the options get 10, 11 and 12,
		// and 13 is returned.
		me = (Short) list.get( "TileDetailSection" );
		if( me == null )
		{
			me = new Short( next++ );
			list.put( "TileDetailSection", me );
		}
		// The three options are always written, in this fixed order, whether or not they have a
		// change-by name.
		WriterTool.writePrimBool( me, bFTileDetailSection, bNTileDetailSection, cFTileDetailSection, out );
		me = (Short) list.get( "TileHorizontal" );
		if( me == null )
		{
			me = new Short( next++ );
			list.put( "TileHorizontal", me );
		}
		WriterTool.writePrimBool( me, bFTileHorizontal, bNTileHorizontal, cFTileHorizontal, out );
		me = (Short) list.get( "Cache" );
		if( me == null )
		{
			me = new Short( next++ );
			list.put( "Cache", me );
		}
		WriterTool.writePrimBool( me, bFCache, bNCache, cFCache, out );
		return next;
	}

	public boolean getTileDetailSection( JRObjectResult results )
	{
		// With a change-by name, the value comes from results for cFTileDetailSection, with
		// bNTileDetailSection passed along; otherwise it is bNTileDetailSection alone.
		return bFTileDetailSection ? results.getBoolean( cFTileDetailSection, bNTileDetailSection ) : bNTileDetailSection;
	}

	public boolean getTileDetailSectionChBy()
	{
		// True when another object changes this option.
		return bFTileDetailSection;
	}

	public boolean getTileHorizontal( JRObjectResult results )
	{
		// Works like getTileDetailSection, using the tile-horizontal fields.
		return bFTileHorizontal ? results.getBoolean( cFTileHorizontal, bNTileHorizontal ) : bNTileHorizontal;
	}

	public boolean getTileHorizontalChBy()
	{
		return bFTileHorizontal;
	}

	public boolean getCache( JRObjectResult results )
	{
		// Works like getTileDetailSection, using the cache fields.
		return bFCache ? results.getBoolean( cFCache, bNCache ) : bNCache;
	}

	public boolean getCacheChBy()
	{
		return bFCache;
	}

}
