/*
 * Adds one unit-valued property, CornerFactor, defaulting to 10, and keeps it as a primitive int,
 * a flag and an optional change-by name. The primitive methods share one pattern: a name not in
 * SHAPE_PRIMS goes to the superclass, while CornerFactor updates its three fields. writePrim then
 * appends this property's entry after the superclass's. getCornerFactor gives the run-time value,
 * taken from the results when a change-by name is set.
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

/** A rectangle with round corners; cornerFactor sets the size of the corners. */
public class JetRptRoundBoxShape extends JetRptBox
{
	public JetUnitNumber cornerFactor;

	private static final HashMap indecialMap = new HashMap();
	private static final HashVector propGroups = new HashVector();
	static
	{
		String[] names = { "CornerFactor" };
		for( int i = 0; i < names.length; i++ )
			indecialMap.put( names[i], new Integer( i ) );
		Vector vShape = new Vector();
		vShape.add( "CornerFactor" );
		propGroups.put( "Shape", vShape );
	}

	public JetRptRoundBoxShape()
	{
		cornerFactor = new JetUnitNumber( this, "CornerFactor", 10 );
		setObjectType( 20 );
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
		return "RoundBox";
	}

	private static final Hashtable SHAPE_PRIMS = new Hashtable();
	static
	{
		// The id chooses the switch case in each method below and is passed to addPrimByF along
		// with the change-by name.
		SHAPE_PRIMS.put( "CornerFactor", new Integer( 234 ) );
	}

	public int iNCornerFactor = 10;
	public boolean bFCornerFactor = false;
	public String cFCornerFactor;

	private Hashtable primProps;

	public Hashtable getPrimProp()
	{
		if( primProps == null )
		{
			// Built on the first call by adding the shape id to the table the superclass returns,
			// and then kept for later calls.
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
		case 234:
			// Null while the constructor is still making the property, and the fields keep their
			// defaults then.
			if( cornerFactor == null )
				return;
			iNCornerFactor = cornerFactor.getUnit();
			cFCornerFactor = cornerFactor.getChangeByObjectName();
			// A null change-by name clears the flag, so the corner size becomes fixed again.
			bFCornerFactor = cFCornerFactor != null;
			changeName = cFCornerFactor;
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
		case 234:
			// A stored value arrives with its unit and is converted by Unit.upgrade before it is
			// kept.
			iNCornerFactor = Unit.upgrade( value, unit, false );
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
		switch( id.intValue() )
		{
		// CornerFactor is not stored as a unit string, so it is dropped here.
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
		case 234:
			bFCornerFactor = true;
			cFCornerFactor = value;
			break;
		default:
			break;
		}
		// Registers the name even when value is null. toPrimitive, by contrast, registers only
		// non-null names.
		addPrimByF( value, id.intValue() );
	}

	public short writePrim( short ind, HashVector list, DataOutput out ) throws IOException
	{
		short next = super.writePrim( ind, list, out );
		Short me;
		me = (Short) list.get( "CornerFactor" );
		if( me == null )
		{
			// Takes the next free index when none is listed for CornerFactor. For example, if the
			// superclass returned 40, CornerFactor gets 40 and 41 is returned.
			me = new Short( next++ );
			list.put( "CornerFactor", me );
		}
		WriterTool.writePrimUnit( me, bFCornerFactor, iNCornerFactor, cFCornerFactor, out, 4 );
		return next;
	}

	public int getCornerFactor( JRObjectResult results )
	{
		// When a change-by name is set, the value is read from results under that name with the
		// stored int also passed; otherwise the stored int is returned as is.
		return bFCornerFactor ? results.getInt( cFCornerFactor, true, iNCornerFactor ) : iNCornerFactor;
	}

	public boolean getCornerFactorChBy()
	{
		return bFCornerFactor;
	}

}
