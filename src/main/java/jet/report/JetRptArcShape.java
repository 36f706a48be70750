/*
 * Adds a start angle and an arc angle to a box, held both as JetNumber editor properties and as
 * primitive fields: a value, a changed-by flag and a changed-by name. toPrimitive copies the
 * properties into those fields, while setInt and setChangeBy set the fields directly. writePrim
 * writes the fields after the base class's primitives, and the getters resolve them against a
 * result. Names missing from SHAPE_PRIMS are always passed on to JetRptBox.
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

/** An arc of the ellipse inside its bounds, from startAngle over arcAngle degrees. */
public class JetRptArcShape extends JetRptBox
{
	public JetNumber startAngle;
	public JetNumber arcAngle;

	private static final HashMap indecialMap = new HashMap();
	private static final HashVector propGroups = new HashVector();
	static
	{
		String[] names = { "StartAngle", "ArcAngle" };
		for( int i = 0; i < names.length; i++ )
			indecialMap.put( names[i], new Integer( i ) );
		Vector vShape = new Vector();
		vShape.add( "StartAngle" );
		vShape.add( "ArcAngle" );
		propGroups.put( "Shape", vShape );
	}

	public JetRptArcShape()
	{
		startAngle = new JetNumber( this, "StartAngle", 0 );
		arcAngle = new JetNumber( this, "ArcAngle", 90 );
		setObjectType( 18 );
	}

	public HashMap getIndecialMap()
	{
		return indecialMap;
	}

	public HashVector getPropGrpsDesc()
	{
		// Property groups are offered only while the shape is editable; otherwise this returns
		// null.
		return bEditable ? propGroups : null;
	}

	public String getInstancePrefix()
	{
		return "Arc";
	}

	private static final Hashtable SHAPE_PRIMS = new Hashtable();
	static
	{
		SHAPE_PRIMS.put( "StartAngle", new Integer( 235 ) );
		SHAPE_PRIMS.put( "ArcAngle", new Integer( 236 ) );
	}

	/**
	 * These defaults, 0 and 90, match the JetNumber defaults set in the constructor, so the fields
	 * agree with the properties before toPrimitive runs.
	 */
	public int iNStartAngle = 0;
	public boolean bFStartAngle = false;
	public String cFStartAngle;
	public int iNArcAngle = 90;
	public boolean bFArcAngle = false;
	public String cFArcAngle;

	private Hashtable primProps;

	public Hashtable getPrimProp()
	{
		// Built on the first call by adding the two angle ids to the base class's table, then
		// cached for this instance.
		if( primProps == null )
		{
			primProps = super.getPrimProp();
			primProps.putAll( SHAPE_PRIMS );
		}
		return primProps;
	}

	public void toPrimitive( String name )
	{
		Integer id = (Integer) SHAPE_PRIMS.get( name );
		if( id == null )
		{
			super.toPrimitive( name );
			return;
		}
		String changeName = null;
		switch( id.intValue() )
		{
		case 235:
			// A null property leaves the fields as they are and registers nothing.
			if( startAngle == null )
				return;
			iNStartAngle = startAngle.get();
			cFStartAngle = startAngle.getChangeByObjectName();
			// The flag follows whether a changed-by name is set, and only a non-null name is
			// registered with addPrimByF under the angle's id.
			bFStartAngle = cFStartAngle != null;
			changeName = cFStartAngle;
			break;
		case 236:
			if( arcAngle == null )
				return;
			iNArcAngle = arcAngle.get();
			cFArcAngle = arcAngle.getChangeByObjectName();
			bFArcAngle = cFArcAngle != null;
			changeName = cFArcAngle;
			break;
		default:
			break;
		}
		if( changeName != null )
			addPrimByF( changeName, id.intValue() );
	}

	public void setInt( String name, int value, int unit )
	{
		Integer id = (Integer) SHAPE_PRIMS.get( name );
		if( id == null )
		{
			super.setInt( name, value, unit );
			return;
		}
		switch( id.intValue() )
		{
		case 235:
			iNStartAngle = value;
			break;
		case 236:
			iNArcAngle = value;
			break;
		default:
			break;
		}
	}

	public void setPrimUnit( String name, String value )
	{
		Integer id = (Integer) SHAPE_PRIMS.get( name );
		if( id == null )
		{
			super.setPrimUnit( name, value );
			return;
		}
		// Neither angle has a unit setting, so known angle names are accepted and ignored.
		switch( id.intValue() )
		{
		default:
			break;
		}
	}

	public void setChangeBy( String name, String value )
	{
		Integer id = (Integer) SHAPE_PRIMS.get( name );
		if( id == null )
		{
			super.setChangeBy( name, value );
			return;
		}
		switch( id.intValue() )
		{
		case 235:
			bFStartAngle = true;
			cFStartAngle = value;
			break;
		case 236:
			bFArcAngle = true;
			cFArcAngle = value;
			break;
		default:
			break;
		}
		// Unlike toPrimitive, this registers the name even when value is null.
		addPrimByF( value, id.intValue() );
	}

	public short writePrim( short ind, HashVector list, DataOutput out ) throws IOException
	{
		short next = super.writePrim( ind, list, out );
		Short me;
		// An index already in the list for this name is reused; otherwise the next free index
		// after the base class's is taken. For example, if the base returns 10 and neither name is
		// listed, StartAngle gets 10, ArcAngle gets 11, and 12 is returned for later writers.
		me = (Short) list.get( "StartAngle" );
		if( me == null )
		{
			me = new Short( next++ );
			list.put( "StartAngle", me );
		}
		WriterTool.writePrimUnit( me, bFStartAngle, iNStartAngle, cFStartAngle, out, 5 );
		me = (Short) list.get( "ArcAngle" );
		if( me == null )
		{
			me = new Short( next++ );
			list.put( "ArcAngle", me );
		}
		WriterTool.writePrimUnit( me, bFArcAngle, iNArcAngle, cFArcAngle, out, 5 );
		return next;
	}

	public int getStartAngle( JRObjectResult results )
	{
		// With a changed-by name, the angle is read from the result under that name, with the
		// fixed angle passed in as well; otherwise the fixed angle is used.
		return bFStartAngle ? results.getInt( cFStartAngle, false, iNStartAngle ) : iNStartAngle;
	}

	public boolean getStartAngleChBy()
	{
		return bFStartAngle;
	}

	public int getArcAngle( JRObjectResult results )
	{
		return bFArcAngle ? results.getInt( cFArcAngle, false, iNArcAngle ) : iNArcAngle;
	}

	public boolean getArcAngleChBy()
	{
		return bFArcAngle;
	}

}
