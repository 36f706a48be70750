/*
 * Adds three primitive properties, LineWidth, LineStyle and LineColor, to a box and mirrors each
 * in a plain value, a formula flag and a formula name. toPrimitive copies the live properties into
 * those fields; setInt, setPrimUnit and setChangeBy fill them back from stored data; writePrim
 * writes them after the box's own properties in a fixed order. The get methods then give the value
 * to draw with, taken from the formula result when a formula is attached. Names outside
 * SHAPE_PRIMS go to JetRptBox unchanged.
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

/** A straight line, drawn with its own width, style and color. */
public class JetRptLine extends JetRptBox
{
	public JetRptLineWidth lineWidth;
	public JetRptBorderStyle lineStyle;
	public JetColor lineColor;

	/**
	 * Maps LineWidth, LineStyle and LineColor to 0, 1 and 2, the same order they have in the Shape
	 * group.
	 */
	private static final HashMap indecialMap = new HashMap();
	private static final HashVector propGroups = new HashVector();
	static
	{
		String[] names = { "LineWidth", "LineStyle", "LineColor" };
		for( int i = 0; i < names.length; i++ )
			indecialMap.put( names[i], new Integer( i ) );
		// The Shape group lists the three properties for the editor; getPropGrpsDesc hands it out
		// only when bEditable is set.
		Vector vShape = new Vector();
		vShape.add( "LineWidth" );
		vShape.add( "LineStyle" );
		vShape.add( "LineColor" );
		propGroups.put( "Shape", vShape );
	}

	public JetRptLine()
	{
		lineWidth = new JetRptLineWidth( this, "LineWidth" );
		lineStyle = new JetRptBorderStyle( this, "LineStyle" );
		// The color defaults to black, as cNLineColor below does, so both the property and its
		// plain field start black.
		lineColor = new JetColor( this, "LineColor", Color.black );
		setObjectType( 22 );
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
		return "Line";
	}

	/**
	 * Maps each name of this layer to its id; every method below looks the name up here and
	 * delegates to JetRptBox when it is missing.
	 */
	private static final Hashtable SHAPE_PRIMS = new Hashtable();
	static
	{
		SHAPE_PRIMS.put( "LineWidth", new Integer( 230 ) );
		SHAPE_PRIMS.put( "LineStyle", new Integer( 231 ) );
		SHAPE_PRIMS.put( "LineColor", new Integer( 232 ) );
	}

	/**
	 * Width is held in report units, style as the enumeration's int value, and color as a Color.
	 */
	public int iNLineWidth = 0;
	public boolean bFLineWidth = false;
	public String cFLineWidth;
	public int iNLineStyle = 0;
	public boolean bFLineStyle = false;
	public String cFLineStyle;
	public Color cNLineColor = Color.black;
	public boolean bFLineColor = false;
	public String cFLineColor;

	private Hashtable primProps;

	public Hashtable getPrimProp()
	{
		if( primProps == null )
		{
			// Made once from the box's table plus the three ids, then kept.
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
		// Width is read with getUnit, so iNLineWidth holds report units; style is read with
		// intValue.
		case 230:
			if( lineWidth == null )
				return;
			iNLineWidth = lineWidth.getUnit();
			cFLineWidth = lineWidth.getChangeByObjectName();
			bFLineWidth = cFLineWidth != null;
			changeName = cFLineWidth;
			break;
		case 231:
			if( lineStyle == null )
				return;
			iNLineStyle = lineStyle.intValue();
			cFLineStyle = lineStyle.getChangeByObjectName();
			bFLineStyle = cFLineStyle != null;
			changeName = cFLineStyle;
			break;
		case 232:
			if( lineColor == null )
				return;
			cNLineColor = lineColor.get();
			cFLineColor = lineColor.getChangeByObjectName();
			bFLineColor = cFLineColor != null;
			changeName = cFLineColor;
			break;
		default:
			break;
		}
		// Only a property with a formula registers it through addPrimByF.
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
		case 230:
			// A width arrives with its own unit and is passed through Unit.upgrade; a style is
			// stored as given.
			iNLineWidth = Unit.upgrade( value, unit, false );
			break;
		case 231:
			iNLineStyle = value;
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
		// Only color is set from a string, mapped to a Color by MiscTools._mapStringToColor; width
		// and style are set through setInt.
		switch( id.intValue() )
		{
		case 232:
			cNLineColor = MiscTools._mapStringToColor( value );
			break;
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
		case 230:
			bFLineWidth = true;
			cFLineWidth = value;
			break;
		case 231:
			bFLineStyle = true;
			cFLineStyle = value;
			break;
		case 232:
			bFLineColor = true;
			cFLineColor = value;
			break;
		default:
			break;
		}
		// Every name of this layer registers its formula name with its id.
		addPrimByF( value, id.intValue() );
	}

	public short writePrim( short ind, HashVector list, DataOutput out ) throws IOException
	{
		// Box properties are written first, and the index they return starts this layer's
		// numbering.
		short next = super.writePrim( ind, list, out );
		Short me;
		// Each property reuses an index already named in list, else takes the next one. For
		// example, with next at 10 and an empty list, width, style and color get 10, 11 and 12,
		// and 13 is returned.
		me = (Short) list.get( "LineWidth" );
		if( me == null )
		{
			me = new Short( next++ );
			list.put( "LineWidth", me );
		}
		WriterTool.writePrimUnit( me, bFLineWidth, iNLineWidth, cFLineWidth, out, 4 );
		me = (Short) list.get( "LineStyle" );
		if( me == null )
		{
			me = new Short( next++ );
			list.put( "LineStyle", me );
		}
		WriterTool.writePrimUnit( me, bFLineStyle, iNLineStyle, cFLineStyle, out, 3 );
		me = (Short) list.get( "LineColor" );
		if( me == null )
		{
			me = new Short( next++ );
			list.put( "LineColor", me );
		}
		// Color is written through writePrimColor; width and style go through writePrimUnit, each
		// with its own final argument.
		WriterTool.writePrimColor( me, bFLineColor, cNLineColor, cFLineColor, out );
		return next;
	}

	public int getLineWidth( JRObjectResult results )
	{
		// With a formula, getInt reads the result with the plain width as fallback; width and
		// style pass different flags to getInt.
		return bFLineWidth ? results.getInt( cFLineWidth, true, iNLineWidth ) : iNLineWidth;
	}

	public boolean getLineWidthChBy()
	{
		return bFLineWidth;
	}

	public int getLineStyle( JRObjectResult results )
	{
		return bFLineStyle ? results.getInt( cFLineStyle, false, iNLineStyle ) : iNLineStyle;
	}

	public boolean getLineStyleChBy()
	{
		return bFLineStyle;
	}

	public Color getLineColor( JRObjectResult results )
	{
		// With a formula, getColor is called with cNLineColor passed along as the fallback.
		return bFLineColor ? results.getColor( cFLineColor, cNLineColor ) : cNLineColor;
	}

	public boolean getLineColorChBy()
	{
		return bFLineColor;
	}

}
