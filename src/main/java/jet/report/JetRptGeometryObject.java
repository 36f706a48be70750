/*
 * Adds top and bottom attachments and four attach positions to a template object. Each attachment
 * is held three ways: as an editable JetReference (made only by setEditable), as a resolved object
 * (oN) and as a name (sN). While a report is read, setTempName stores the name and afterInit turns
 * it into the object once the tree is built. toPrimitive copies both from the editable reference,
 * and writePrim writes the current name of the live object. Each position has a value iN, a
 * change-by name cF and a flag bF. setInt and setChangeBy fill them, and writeLayerPrim writes
 * them.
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
 * A template object that can be attached to sections: its top and bottom may be tied to a
 * section so that the object stretches with the sections between them. The attachments are saved
 * by name (TopAttach, BottomAttach) and found again after the report is read.
 */
public abstract class JetRptGeometryObject extends JRObjectTemplate
{
	/**
	 * The oN fields hold the resolved objects and the sN fields hold their names; afterInit,
	 * toPrimitive and writePrim keep the two in step.
	 */
	public Object oNTopAttach;
	public Object oNBottomAttach;
	public String sNTopAttach;
	public String sNBottomAttach;
	/** The sections the top and bottom are attached to, and the positions in them; made when editable. */
	public JetReference topAttach;
	public JetReference bottomAttach;
	public JetUnitNumber topAttachPosX;
	public JetUnitNumber topAttachPosY;
	public JetUnitNumber bottomAttachPosX;
	public JetUnitNumber bottomAttachPosY;

	private static final HashMap indecialMap = new HashMap();
	private static final HashVector propGroups = new HashVector();
	static
	{
		// The last two names, TopAttach and BottomAttach, get indices 38 and 39. The four position
		// names are not in this map; they are kept in LAYER_PRIMS.
		String[] names = { "X", "Y", "Width", "Height", "Suppressed", "SuppressedIfNoRecords", "Invisible", "ExportToCSV", "ExportToXLS", "ExportToDHTML", "Background", "RecordLocation", "refMode", "position", "display", "float", "clear", "z-order", "Style", "class", "StyleName", "WebStyleName", "WebStyleGroup", "ExternalCSSClassValue", "ObjectIndex", "RTFID", "RowIndex", "ColumnIndex", "UDOName", "UDORenderName", "UDOResultName", "id", "Lang", "ExternalStyle", "ExternalID", "DisplayName", "TOCAnchor", "AnchorDispValue", "TopAttach", "BottomAttach" };
		for( int i = 0; i < names.length; i++ )
			indecialMap.put( names[i], new Integer( i ) );

	}

	public JetRptGeometryObject()
	{
		// This class writes up to six more primitives: two attachment names and four positions.
		primProSize += 6;
	}

	public HashMap getIndecialMap()
	{
		return indecialMap;
	}

	public void setEditable()
	{
		super.setEditable();
		// The guard keeps the properties already made when setEditable is called again. They start
		// from the current iN position values, so values read before this call carry over.
		if( topAttach == null )
		{
			topAttach = new JetReference( this, "TopAttach" );
			bottomAttach = new JetReference( this, "BottomAttach" );
			topAttachPosX = new JetUnitNumber( this, "TopAttachPosX", iNTopAttachPosX );
			topAttachPosY = new JetUnitNumber( this, "TopAttachPosY", iNTopAttachPosY );
			bottomAttachPosX = new JetUnitNumber( this, "BottomAttachPosX", iNBottomAttachPosX );
			bottomAttachPosY = new JetUnitNumber( this, "BottomAttachPosY", iNBottomAttachPosY );
		}
	}

	public HashVector getPropGrpsDesc()
	{
		return bEditable ? propGroups : null;
	}

	/** Keeps the name of an attachment read from a file until the tree is complete. */
	public void setTempName( String propName, String objName )
	{
		// Other property names are ignored. Only the name is kept here, because the object is
		// looked up later in afterInit, when the whole tree exists.
		if( "TopAttach".equals( propName ) )
			sNTopAttach = objName;
		else if( "BottomAttach".equals( propName ) )
			sNBottomAttach = objName;
	}

	public void afterInit()
	{
		super.afterInit();
		// An object that is already set is kept, so each name is resolved at most once.
		if( sNTopAttach != null && oNTopAttach == null )
			oNTopAttach = nameToObject( sNTopAttach );
		if( sNBottomAttach != null && oNBottomAttach == null )
			oNBottomAttach = nameToObject( sNBottomAttach );
	}

	private static String nameOf( Object attach, String tempName )
	{
		// A live object gives its current instance name, so renaming the attached section carries
		// into the file. Anything else, null included, keeps tempName.
		if( attach instanceof JetObject )
			return ((JetObject) attach).getInstName();
		return tempName;
	}

	public short writePrim( short ind, HashVector list, DataOutput out ) throws IOException
	{
		// The names are refreshed before writing so that the file gets the current ones.
		sNTopAttach = nameOf( oNTopAttach, sNTopAttach );
		sNBottomAttach = nameOf( oNBottomAttach, sNBottomAttach );
		// writeLayerPrim writes the inherited primitives and the four positions, so their ids come
		// before the attachment ids.
		short next = writeLayerPrim( ind, list, out );
		Short me;
		// An attachment with no name is left out of the stream and takes no id.
		if( sNTopAttach != null )
		{
			me = (Short) list.get( "TopAttach" );
			if( me == null )
			{
				// If writeLayerPrim returns 20 and neither name is in list, for example, TopAttach
				// gets 20, BottomAttach gets 21, and 22 is returned.
				me = new Short( next++ );
				list.put( "TopAttach", me );
			}
			// The name is written as a plain string with no change-by flag or change-by name.
			WriterTool.writePrimString( me, false, sNTopAttach, null, out );
		}
		if( sNBottomAttach != null )
		{
			me = (Short) list.get( "BottomAttach" );
			if( me == null )
			{
				me = new Short( next++ );
				list.put( "BottomAttach", me );
			}
			WriterTool.writePrimString( me, false, sNBottomAttach, null, out );
		}
		return next;
	}

	private static final Hashtable LAYER_PRIMS = new Hashtable();
	static
	{
		LAYER_PRIMS.put( "TopAttachPosX", new Integer( 12 ) );
		LAYER_PRIMS.put( "TopAttachPosY", new Integer( 13 ) );
		LAYER_PRIMS.put( "BottomAttachPosX", new Integer( 14 ) );
		LAYER_PRIMS.put( "BottomAttachPosY", new Integer( 15 ) );
	}

	public int iNTopAttachPosX = 0;
	public boolean bFTopAttachPosX = false;
	public String cFTopAttachPosX;
	public int iNTopAttachPosY = 0;
	public boolean bFTopAttachPosY = false;
	public String cFTopAttachPosY;
	public int iNBottomAttachPosX = 0;
	public boolean bFBottomAttachPosX = false;
	public String cFBottomAttachPosX;
	public int iNBottomAttachPosY = 0;
	public boolean bFBottomAttachPosY = false;
	public String cFBottomAttachPosY;

	private Hashtable primProps;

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
		// While editable, a request for either attachment copies the name and object of both
		// attachments from the editable references in one step.
		if( topAttach != null && ("TopAttach".equals( name ) || "BottomAttach".equals( name )) )
		{
			sNTopAttach = topAttach.toString();
			oNTopAttach = topAttach.getObject();
			sNBottomAttach = bottomAttach.toString();
			oNBottomAttach = bottomAttach.getObject();
			return;
		}
		Integer id = (Integer) LAYER_PRIMS.get( name );
		if( id == null )
		{
			super.toPrimitive( name );
			return;
		}
		// The property is found by name; when it is missing, nothing changes.
		JetUnitNumber pos = (JetUnitNumber) nameToProperty( name );
		if( pos == null )
			return;
		// The number's getUnit() value is stored through setInt. The unit argument, 0, is not used
		// for these names.
		setInt( name, pos.getUnit(), 0 );
		// A change-by name is copied only when one is present, so a flag that was set earlier is
		// not cleared here.
		if( pos.getChangeByObjectName() != null )
			setChangeBy( name, pos.getChangeByObjectName() );
	}

	public void setInt( String name, int value, int unit )
	{
		Integer id = (Integer) LAYER_PRIMS.get( name );
		if( id == null )
		{
			super.setInt( name, value, unit );
			return;
		}
		// The value is stored as given; unit plays no part for the four positions.
		switch( id.intValue() )
		{
		case 12:
			iNTopAttachPosX = value;
			break;
		case 13:
			iNTopAttachPosY = value;
			break;
		case 14:
			iNBottomAttachPosX = value;
			break;
		case 15:
			iNBottomAttachPosY = value;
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
		case 12:
			bFTopAttachPosX = true;
			cFTopAttachPosX = value;
			break;
		case 13:
			bFTopAttachPosY = true;
			cFTopAttachPosY = value;
			break;
		case 14:
			bFBottomAttachPosX = true;
			cFBottomAttachPosX = value;
			break;
		case 15:
			bFBottomAttachPosY = true;
			cFBottomAttachPosY = value;
			break;
		default:
			break;
		}
		// Every position name that reaches this point is registered with addPrimByF, using the
		// given name.
		addPrimByF( value, id.intValue() );
	}

	private short writeLayerPrim( short ind, HashVector list, DataOutput out ) throws IOException
	{
		// The superclass writes its primitives first, and the ids below go on from the one it
		// returns.
		short next = super.writePrim( ind, list, out );
		Short me;
		// Each id is reused from list when present and otherwise takes next. Starting at 16 with
		// an empty list, for example, the four positions get 16 to 19 and 20 is returned.
		me = (Short) list.get( "TopAttachPosX" );
		if( me == null )
		{
			me = new Short( next++ );
			list.put( "TopAttachPosX", me );
		}
		// All four positions are always written, in this order, whether or not they have a
		// change-by name.
		WriterTool.writePrimUnit( me, bFTopAttachPosX, iNTopAttachPosX, cFTopAttachPosX, out, 5 );
		me = (Short) list.get( "TopAttachPosY" );
		if( me == null )
		{
			me = new Short( next++ );
			list.put( "TopAttachPosY", me );
		}
		WriterTool.writePrimUnit( me, bFTopAttachPosY, iNTopAttachPosY, cFTopAttachPosY, out, 5 );
		me = (Short) list.get( "BottomAttachPosX" );
		if( me == null )
		{
			me = new Short( next++ );
			list.put( "BottomAttachPosX", me );
		}
		WriterTool.writePrimUnit( me, bFBottomAttachPosX, iNBottomAttachPosX, cFBottomAttachPosX, out, 5 );
		me = (Short) list.get( "BottomAttachPosY" );
		if( me == null )
		{
			me = new Short( next++ );
			list.put( "BottomAttachPosY", me );
		}
		WriterTool.writePrimUnit( me, bFBottomAttachPosY, iNBottomAttachPosY, cFBottomAttachPosY, out, 5 );
		return next;
	}

	public int getTopAttachPosX( JRObjectResult results )
	{
		// With a change-by name, the value comes from results for cFTopAttachPosX, with false and
		// the stored value passed along; otherwise it is the stored value alone.
		return bFTopAttachPosX ? results.getInt( cFTopAttachPosX, false, iNTopAttachPosX ) : iNTopAttachPosX;
	}

	public boolean getTopAttachPosXChBy()
	{
		// True when another object changes this position.
		return bFTopAttachPosX;
	}

	public int getTopAttachPosY( JRObjectResult results )
	{
		// Works like getTopAttachPosX, using the TopAttachPosY fields.
		return bFTopAttachPosY ? results.getInt( cFTopAttachPosY, false, iNTopAttachPosY ) : iNTopAttachPosY;
	}

	public boolean getTopAttachPosYChBy()
	{
		return bFTopAttachPosY;
	}

	public int getBottomAttachPosX( JRObjectResult results )
	{
		// Works like getTopAttachPosX, using the BottomAttachPosX fields.
		return bFBottomAttachPosX ? results.getInt( cFBottomAttachPosX, false, iNBottomAttachPosX ) : iNBottomAttachPosX;
	}

	public boolean getBottomAttachPosXChBy()
	{
		return bFBottomAttachPosX;
	}

	public int getBottomAttachPosY( JRObjectResult results )
	{
		// Works like getTopAttachPosX, using the BottomAttachPosY fields.
		return bFBottomAttachPosY ? results.getInt( cFBottomAttachPosY, false, iNBottomAttachPosY ) : iNBottomAttachPosY;
	}

	public boolean getBottomAttachPosYChBy()
	{
		return bFBottomAttachPosY;
	}

}
