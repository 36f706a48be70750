/*
 * Adds one primitive property, GroupNumber, to the footer section and mirrors it in the plain
 * fields iNGroupNumber, bFGroupNumber and cFGroupNumber. toPrimitive copies the live JetNumber
 * into those fields, setInt and setChangeBy fill them back from stored data, and writePrim writes
 * them after the parent layer's properties. getGroupNumber reads the value at run time, from the
 * formula result when a formula is attached. Every method passes names this layer does not own to
 * the parent layer unchanged.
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

/** The section after each group of records. */
public class JetRptGroupFooterPanel extends JetRptFooterPanel
{
	public JetNumber groupNumber;

	/**
	 * Maps each property name of this layer to its position; here GroupNumber maps to 0.
	 */
	private static final HashMap indecialMap = new HashMap();
	private static final HashVector propGroups = new HashVector();
	static
	{
		String[] names = { "GroupNumber" };
		for( int i = 0; i < names.length; i++ )
			indecialMap.put( names[i], new Integer( i ) );

	}

	public JetRptGroupFooterPanel()
	{
		groupNumber = new JetNumber( this, "GroupNumber", 0 );
		setObjectType( 516 );
	}

	public HashMap getIndecialMap()
	{
		return indecialMap;
	}

	public HashVector getPropGrpsDesc()
	{
		// Property groups are handed out only when bEditable is set; otherwise the result is null.
		return bEditable ? propGroups : null;
	}

	public String getInstancePrefix()
	{
		return "GroupFooter";
	}

	/**
	 * Maps each primitive property of this layer to its id; a name missing here goes to the parent
	 * layer in every method below.
	 */
	private static final Hashtable LAYER_PRIMS = new Hashtable();
	static
	{
		LAYER_PRIMS.put( "GroupNumber", new Integer( 176 ) );
	}

	/**
	 * iN holds the plain value, bF says whether a formula drives it, and cF names that formula.
	 */
	public int iNGroupNumber = 0;
	public boolean bFGroupNumber = false;
	public String cFGroupNumber;

	private Hashtable primProps;

	public Hashtable getPrimProp()
	{
		if( primProps == null )
		{
			// Built on the first call from the parent layer's table plus this layer's id, then
			// reused on later calls.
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
		case 176:
			// Leaves the plain fields as they are when the property object is null.
			if( groupNumber == null )
				return;
			iNGroupNumber = groupNumber.get();
			cFGroupNumber = groupNumber.getChangeByObjectName();
			bFGroupNumber = cFGroupNumber != null;
			changeName = cFGroupNumber;
			break;
		default:
			break;
		}
		// Only a property that has a formula registers it through addPrimByF.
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
		case 176:
			iNGroupNumber = value;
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
		// GroupNumber has no string form, so a name of this layer is ignored.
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
		case 176:
			bFGroupNumber = true;
			cFGroupNumber = value;
			break;
		default:
			break;
		}
		// Registers the formula name under the property id, as toPrimitive does.
		addPrimByF( value, id.intValue() );
	}

	public short writePrim( short ind, HashVector list, DataOutput out ) throws IOException
	{
		// The parent layer writes first and returns the next free index, so this layer's indices
		// follow the parent's.
		short next = super.writePrim( ind, list, out );
		Short me;
		// An index already named in list is reused; otherwise the next one is taken. For example,
		// with next at 7, GroupNumber gets 7 and 8 is returned.
		me = (Short) list.get( "GroupNumber" );
		if( me == null )
		{
			me = new Short( next++ );
			list.put( "GroupNumber", me );
		}
		WriterTool.writePrimUnit( me, bFGroupNumber, iNGroupNumber, cFGroupNumber, out, 5 );
		return next;
	}

	public int getGroupNumber( JRObjectResult results )
	{
		// With a formula, the result for cFGroupNumber is read and iNGroupNumber is passed as the
		// fallback; without one, the plain value is returned.
		return bFGroupNumber ? results.getInt( cFGroupNumber, false, iNGroupNumber ) : iNGroupNumber;
	}

	public boolean getGroupNumberChBy()
	{
		return bFGroupNumber;
	}

}
